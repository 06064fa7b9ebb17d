/*
 * Persists app configuration and account state as typed key/value pairs in one SharedPreferences
 * file, through paired getters and setters that implement ISettings. Each setter writes through
 * the shared editor and calls commit() at once, so the write is synchronous and the next read sees
 * it. Setters return this, so calls can be chained. Getters fall back to resource values or fixed
 * defaults when a key is absent. Several getters also repair stored data as they read it: URLs
 * lose a trailing slash, the brand id is seeded from resources, and a ping interval stored as a
 * long is rewritten as an int.
 */
package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.framework.hub.FeatureCollection;

public class SettingsAdapter implements ISettings {

	/**
	 * Name of the preferences file that every instance opens; mode 0 is Context.MODE_PRIVATE, so
	 * the file belongs to this app alone.
	 */
	public static final String PREFS_NAME = "SuperheroPrefsFile";

	protected SharedPreferences settings;

	/**
	 * One editor, created in the constructor, is reused by every setter; each put is committed
	 * immediately, so no uncommitted edits carry over between calls.
	 */
	protected SharedPreferences.Editor editor;

	protected Context context;

	protected Resources resources;

	public SettingsAdapter(Context context) {
		// Keeps the application context rather than the caller's, so a long-lived adapter does not
		// hold on to an Activity.
		this.context = context.getApplicationContext();
		settings = context.getSharedPreferences(PREFS_NAME, 0);
		editor = settings.edit();
		resources = context.getResources();
	}

	public String getString(int id) {
		return context.getResources().getString(id);
	}

	@Override
	public ISettings setAttribute(String name, String value) {
		editor.putString(name, value).commit();
		return this;
	}

	@Override
	public String getAttribute(String name) {
		return settings.getString(name, "");
	}

	@Override
	public String getDeviceType() {
		return context.getResources().getString(R.string.common__device_type);
	}

	@Override
	public String getServerUrl() {
		// The default comes from a string resource. Only one trailing slash is removed per call,
		// and the trimmed value is saved back: "a/b/" becomes "a/b", while "a/b//" becomes "a/b/"
		// now and "a/b" on the next call.
		String url = settings.getString("serverUrl", getString(R.string.common__server_url));
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
			setServerUrl(url);
		}
		return url;
	}

	@Override
	public ISettings setServerUrl(String url) {
		editor.putString("serverUrl", url).commit();
		return this;

	}

	@Override
	public String getDiagnosticsUrl() {
		String url = settings.getString("diagnosticsUrl", "");
		// A missing or empty diagnostics URL copies the current server URL and stores it; from
		// then on it no longer follows later changes to the server URL.
		if (TextUtils.isEmpty(url)) {
			url = getServerUrl();
			setDiagnosticsUrl(url);
		}
		// Still checked after the fallback, because a stored diagnostics URL may itself end with a
		// slash.
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
			setDiagnosticsUrl(url);
		}

		return url;

	}

	@Override
	public ISettings setDiagnosticsUrl(String url) {
		editor.putString("diagnosticsUrl", url).commit();
		return this;
	}

	@Override
	public String getForgotPasswordBaseUrl() {
		return settings.getString("forgotPasswordBase", getString(R.string.forgot_password_baseurl));
	}

	@Override
	public ISettings setForgotPasswordBaseUrl(String url) {
		editor.putString("forgotPasswordBase", url).commit();
		return this;
	}

	@Override
	public String getV2ServicePath() {
		return getString(R.string.common__v2_service_path);
	}

	@Override
	public String getBrandId() {
		String brandId = settings.getString("brandid", "");
		// An empty stored id counts as missing, so the resource brand id is saved. The value is
		// then re-read from preferences, so the caller gets what was persisted; if the resource is
		// empty too, the result stays empty and seeding is retried on the next call.
		if (brandId.equals(""))
			setBrandId(context.getResources().getString(R.string.common__brand_id));
		return settings.getString("brandid", "");
	}

	@Override
	public ISettings setBrandId(String brandId) {
		editor.putString("brandid", brandId).commit();
		return this;
	}

	@Override
	public String getActivationNumber() {
		return settings.getString("serverNo", context.getString(R.string.common__ygib_activation_number));
	}

	@Override
	public ISettings setActivationNumber(String number) {
		editor.putString("serverNo", number).commit();
		return this;

	}

	@Override
	public String getTagCode() {
		return settings.getString("tagcode", "");
	}

	@Override
	public ISettings setTagCode(String tagCode) {
		editor.putString("tagcode", tagCode).commit();
		return this;
	}

	@Override
	public String getMarketingName() {
		// A null default lets TextUtils.isEmpty treat absent and empty values alike; both fall
		// back to Build.MODEL.
		String marketingName = settings.getString("marketingName", null);
		return TextUtils.isEmpty(marketingName) ? Build.MODEL : marketingName;
	}

	@Override
	public ISettings setMarketingName(String marketingName) {
		// A null name is ignored and the earlier name is kept. An empty string is stored, but
		// getMarketingName still reports Build.MODEL for it.
		if (marketingName != null) {
			editor.putString("marketingName", marketingName).commit();
		}
		return this;
	}

	@Override
	public String getEmail() {
		return settings.getString("email", "");
	}

	@Override
	public ISettings setEmail(String email) {
		editor.putString("email", email).commit();
		return this;
	}

	@Override
	public ISettings setC2dmToken(String registrationId) {
		editor.putString("registrationid", registrationId).commit();
		return this;
	}

	@Override
	public String getC2dmToken() {
		return settings.getString("registrationid", "");
	}

	@Override
	public boolean getHaveRunOnce() {
		return settings.getBoolean("haveRunOnce", false);
	}

	@Override
	public ISettings setHaveRunOnce(boolean haveRunOnce) {
		editor.putBoolean("haveRunOnce", haveRunOnce).commit();
		return this;
	}

	@Override
	public boolean getRegistered() {
		return settings.getBoolean("Registered", false);
	}

	@Override
	public ISettings setRegistered(boolean registered) {
		editor.putBoolean("Registered", registered).commit();
		return this;
	}

	@Override
	public boolean getActivated() {
		return settings.getBoolean("Activated", false);
	}

	@Override
	public ISettings setActivated(boolean activated) {
		editor.putBoolean("Activated", activated).commit();
		return this;
	}

	@Override
	public boolean getPinAcknowledged() {
		// When PinAcknowledged is absent, the value under BBYPinAcknowledged is used, else false.
		// The setter writes only PinAcknowledged, so once set it overrides the other key.
		return settings.getBoolean("PinAcknowledged", settings.getBoolean("BBYPinAcknowledged", false));
	}

	@Override
	public ISettings setPinAcknowledged(boolean pinAcknowledged) {
		editor.putBoolean("PinAcknowledged", pinAcknowledged).commit();
		return this;
	}

	@Override
	public String getTimeIdExpires() {
		return settings.getString("timeIdExpires", "");
	}

	@Override
	public ISettings setTimeIdExpires(String timeIdExpires) {
		editor.putString("timeIdExpires", timeIdExpires).commit();
		return this;

	}

	@Override
	public String getCustAccountServicePath() {
		return context.getResources().getString(R.string.common__cust_account_service_path);
	}

	@Override
	public String getTransferStatsUploadPath() {
		return context.getResources().getString(R.string.common__transfer_stats_upload_path);
	}

	@Override
	public boolean getTermsAccepted() {
		return settings.getBoolean("TermsAccepted", false);
	}

	@Override
	public ISettings setTermsAccepted(boolean termsAccepted) {
		editor.putBoolean("TermsAccepted", termsAccepted).commit();
		return this;
	}

	@Override
	public long getCountdown() {
		return settings.getLong("numMillisToCountdown", 0);
	}

	@Override
	public ISettings setCountdown(long countdown) {
		editor.putLong("numMillisToCountdown", countdown).commit();
		return this;
	}

	@Override
	public String getSecurityQuestion() {
		return settings.getString("answer", "");
	}

	@Override
	public ISettings setSecurityQuestion(String answer) {
		editor.putString("answer", answer).commit();
		return this;
	}

	@Override
	public int getFailedPinAttempts() {
		return settings.getInt("numFailedPinAttempts", 0);
	}

	@Override
	public ISettings setFailedPinAttempts(int failedPinAttempts) {
		editor.putInt("numFailedPinAttempts", failedPinAttempts).commit();
		return this;
	}

	@Override
	public String getAuthCode() {
		// Reads authcode, falling back to planID; setAuthCode writes the same value under both
		// keys, so either lookup finds it.
		return settings.getString("authcode", settings.getString("planID", ""));
	}

	@Override
	public ISettings setAuthCode(String authCode) {
		editor.putString("authcode", authCode).putString("planID", authCode).commit();
		return this;
	}

	@Override
	public String getSubscriptionId() {
		return settings.getString("subscriptionId", "");
	}

	@Override
	public ISettings setSubscriptionId(String subscriptionId) {
		editor.putString("subscriptionId", subscriptionId).commit();
		return this;
	}

	@Override
	public long getSubscriptionExpiry() {
		return settings.getLong("subExpiry", 0);
	}

	@Override
	public ISettings setSubscriptionExpiry(long expirySeconds) {
		editor.putLong("subExpiry", expirySeconds).commit();
		return this;
	}

	@Override
	public int getPingInterval() {
		int pingInterval = 0;

		try {
			// Defaults to 86400 when the key is absent.
			pingInterval = settings.getInt("pingInterval", 86400);
		} catch (ClassCastException ex) {
			// Value was stored as a long; migrate it to an int
			long lValue = settings.getLong("pingInterval", 86400);
			// getInt throws ClassCastException when the key holds a long. The value is narrowed to
			// int (anything above Integer.MAX_VALUE wraps) and saved as an int, so later reads
			// succeed without the exception.
			setPingInterval((int) lValue);
			pingInterval = (int) lValue;
		}

		return pingInterval;
	}

	@Override
	public ISettings setPingInterval(int interval) {
		editor.putInt("pingInterval", interval).commit();
		return this;
	}

	@Override
	public String getPingUrl() {
		// The fallback server URL is computed on every call, even when pingUrl is stored, and that
		// call may itself save a trimmed server URL.
		return settings.getString("pingUrl", getServerUrl());
	}

	@Override
	public ISettings setPingUrl(String pingUrl) {
		editor.putString("pingUrl", pingUrl).commit();
		return this;
	}

	@Override
	public String getPin() {
		// Returns "0000" when no PIN has been stored.
		return settings.getString("pin", "0000");
	}

	@Override
	public ISettings setPin(String pin) {
		editor.putString("pin", pin).commit();
		return this;
	}

	@Override
	public boolean getLocationAgreed() {
		// The default is parsed with Boolean.parseBoolean, so only "true" (in any case) gives
		// true; any other resource text gives false.
		Boolean defaultLocation = Boolean.parseBoolean(context.getResources().getString(R.string.common__location_agreed));
		return settings.getBoolean("locationagreed", defaultLocation);
	}

	@Override
	public ISettings setLocationAgreed(boolean agreed) {
		editor.putBoolean("locationagreed", agreed).commit();
		return this;
	}

	@Override
	public ISettings setSmsAllowed(boolean allowed) {
		editor.putBoolean("smsallowed", allowed).commit();
		return this;
	}

	@Override
	public boolean isSmsAllowed() {
		// The default comes from a boolean resource and is used until setSmsAllowed stores a
		// value.
		return settings.getBoolean("smsallowed", context.getResources().getBoolean(R.bool.smsAllowed));
	}

	@Override
	public ISettings setSyncSmsOnRegister(boolean sync) {
		editor.putBoolean("syncSmsOnRegister", sync).commit();
		return this;
	}

	@Override
	public boolean syncSmsOnRegister() {
		return settings.getBoolean("syncSmsOnRegister", context.getResources().getBoolean(R.bool.syncSmsOnRegister));
	}

	@Override
	public String getImsi() {
		// Returns "defaultInitialised" when the key is absent.
		return settings.getString("imsi", "defaultInitialised");
	}

	@Override
	public boolean getMarketingConsent() {
		return settings.getBoolean("MARKETING_CONSENT", false);
	}

	@Override
	public ISettings setMarketingConsent(boolean consent) {
		editor.putBoolean("MARKETING_CONSENT", consent).commit();
		return this;
	}

	@Override
	public ISettings setMessageProtocolVersion(int version) {
		editor.putInt("MESSAGE_PROTOCOL_VERSION", version).commit();
		return this;
	}

	@Override
	public int getMessageProtocolVersion() {
		// The default comes from an integer resource and is used until a version is stored.
		return settings.getInt("MESSAGE_PROTOCOL_VERSION", context.getResources().getInteger(R.integer.message_protocol_version));
	}

	@Override
	public ISettings setDeviceModelUploaded(Boolean b) {
		editor.putBoolean("deviceModelUploaded", b).commit();
		return this;
	}

	@Override
	public boolean getDeviceModelUploaded() {
		return settings.getBoolean("deviceModelUploaded", false);
	}

	@Override
	public ConfigFeatureState getFeatureState(ConfigFeature feature) {

		// Features whose library is not present are always disabled.
		if (FeatureCollection.getInstance(context).libraryExists(feature.name())) {
			// The key is built from the feature's toString() plus ".state", while the library
			// check uses name(). A stored -1 is read the same as an absent key, so both fall
			// through to DISABLED.
			int state = settings.getInt(feature + ".state", -1);

			if (state != -1) {
				return ConfigFeatureState.fromInt(state);
			}
		} else
			return ConfigFeatureState.DISABLED;

		return ConfigFeatureState.DISABLED;
	}

	@Override
	public boolean hasFeatureState(ConfigFeature feature) {
		// Checks only that a key is present, without the library check, so this can return true
		// while getFeatureState reports DISABLED.
		return settings.contains(feature + ".state");
	}

	@Override
	public ISettings setFeatureState(ConfigFeature feature, ConfigFeatureState state) {
		editor.putInt(feature + ".state", state.getValue()).commit();
		return this;
	}

	@Override
	public String getUpsellUrl(ConfigFeature feature) {
		// Returns null when no upsell URL is stored for the feature.
		return settings.getString(feature + ".upsellUrl", null);
	}

	@Override
	public ISettings setUpsellUrl(ConfigFeature feature, String upsellUrl) {
		editor.putString(feature + ".upsellUrl", upsellUrl).commit();
		return this;
	}

	@Override
	public UpsellType getUpsellCardType() {
		String upsellCardType = settings.getString("UpsellCardType", "Auth");

		// The default is "Auth". Any value equal to "auth" ignoring case gives AUTH; every other
		// string, such as "Text" or "", gives TEXT.
		return upsellCardType.equalsIgnoreCase("auth") ? UpsellType.AUTH : UpsellType.TEXT;
	}

	@Override
	public ISettings setUpsellCardType(String upsellCardType) {
		editor.putString("UpsellCardType", upsellCardType).commit();
		return this;
	}

	@Override
	public void setTransactionId(String transId) {
		// Unlike the other setters, returns void and so cannot be chained.
		editor.putString("TRANSACTION_ID", transId).commit();
	}

	@Override
	public String getTransactionId() {
		return settings.getString("TRANSACTION_ID", "");
	}

	@Override
	public String getGCMSenderId() {
		return "YOUR_GCM_SENDER_ID";
	}

	@Override
	public String getOtherGCMSenderIds() {
		// The default comes from a string resource until other sender ids are stored.
		return settings.getString("OTHER_GCM_SENDER_IDS", context.getString(R.string.gcm_sender_ids));
	}

	@Override
	public ISettings setOtherGCMSenderIds(String ids) {
		editor.putString("OTHER_GCM_SENDER_IDS", ids).commit();
		return this;
	}

	@Override
	public boolean isFullyRegistered() {
		// True only when both the activated and the registered flags are set.
		return getActivated() && getRegistered();
	}

	public String getAppVersionName() {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A null or empty versionName, or a package lookup that throws, yields "unknown"; the
			// exception is logged under this class's simple name.
			return TextUtils.isEmpty(version) ? "unknown" : version;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(getClass().getSimpleName(), e.toString());
		}
		return "unknown";
	}

	@Override
	public boolean isGroupedDashboard() {
		// Defaults to true when no value is stored.
		return settings.getBoolean("grouped_dashboard", true);
	}

	@Override
	public ISettings setGroupedDashboard(Boolean groupedDashboard) {
		editor.putBoolean("grouped_dashboard", groupedDashboard).commit();
		return this;
	}

	@Override
	public String getCallCentreNo() {
		return settings.getString("callCentreNumber", "");
	}

	@Override
	public ISettings setCallCentreNo(String callNo) {
		editor.putString("callCentreNumber", callNo).commit();
		return this;
	}

	@Override
	public ISettings setPhoneValidationOn(boolean isOn) {
		editor.putBoolean("phoneValidationOn", isOn).commit();
		return this;
	}

	@Override
	public boolean isPhoneValidationOn() {
		return settings.getBoolean("phoneValidationOn", false);
	}

	@Override
	public boolean usePhoneAsAuthCode() {
		return settings.getBoolean("usePhoneAsAuth", false);
	}

	@Override
	public ISettings setUsePhoneAsAuthCode(boolean use) {
		editor.putBoolean("usePhoneAsAuth", use).commit();
		return this;
	}

	@Override
	public String getSubscriptionLevel() {
		return settings.getString("subscriptionLevel", "");
	}

	@Override
	public ISettings setSubscriptionLevel(String level) {
		editor.putString("subscriptionLevel", level).commit();
		return this;
	}

}
