package com.fenvilix.common.state;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.enums.UpsellType;

/**
 * The app's settings, as SettingsAdapter keeps them. Setters return the settings so calls can be
 * chained.
 */
public interface ISettings {

	ISettings setAttribute(String name, String value);

	String getAttribute(String name);

	String getDeviceType();

	String getServerUrl();

	ISettings setServerUrl(String url);

	String getDiagnosticsUrl();

	ISettings setDiagnosticsUrl(String url);

	String getForgotPasswordBaseUrl();

	ISettings setForgotPasswordBaseUrl(String url);

	String getV2ServicePath();

	String getBrandId();

	ISettings setBrandId(String brandId);

	String getActivationNumber();

	ISettings setActivationNumber(String number);

	String getTagCode();

	ISettings setTagCode(String tagCode);

	String getMarketingName();

	ISettings setMarketingName(String marketingName);

	String getEmail();

	ISettings setEmail(String email);

	ISettings setC2dmToken(String registrationId);

	String getC2dmToken();

	boolean getHaveRunOnce();

	ISettings setHaveRunOnce(boolean haveRunOnce);

	boolean getRegistered();

	ISettings setRegistered(boolean registered);

	boolean getActivated();

	ISettings setActivated(boolean activated);

	boolean getPinAcknowledged();

	ISettings setPinAcknowledged(boolean pinAcknowledged);

	String getTimeIdExpires();

	ISettings setTimeIdExpires(String timeIdExpires);

	String getCustAccountServicePath();

	String getTransferStatsUploadPath();

	boolean getTermsAccepted();

	ISettings setTermsAccepted(boolean termsAccepted);

	long getCountdown();

	ISettings setCountdown(long countdown);

	String getSecurityQuestion();

	ISettings setSecurityQuestion(String answer);

	int getFailedPinAttempts();

	ISettings setFailedPinAttempts(int failedPinAttempts);

	String getAuthCode();

	ISettings setAuthCode(String authCode);

	String getSubscriptionId();

	ISettings setSubscriptionId(String subscriptionId);

	long getSubscriptionExpiry();

	ISettings setSubscriptionExpiry(long expirySeconds);

	int getPingInterval();

	ISettings setPingInterval(int interval);

	String getPingUrl();

	ISettings setPingUrl(String pingUrl);

	String getPin();

	ISettings setPin(String pin);

	boolean getLocationAgreed();

	ISettings setLocationAgreed(boolean agreed);

	ISettings setSmsAllowed(boolean allowed);

	boolean isSmsAllowed();

	ISettings setSyncSmsOnRegister(boolean sync);

	boolean syncSmsOnRegister();

	String getImsi();

	boolean getMarketingConsent();

	ISettings setMarketingConsent(boolean consent);

	ISettings setMessageProtocolVersion(int version);

	int getMessageProtocolVersion();

	ISettings setDeviceModelUploaded(Boolean b);

	boolean getDeviceModelUploaded();

	ConfigFeatureState getFeatureState(ConfigFeature feature);

	boolean hasFeatureState(ConfigFeature feature);

	ISettings setFeatureState(ConfigFeature feature, ConfigFeatureState state);

	String getUpsellUrl(ConfigFeature feature);

	ISettings setUpsellUrl(ConfigFeature feature, String upsellUrl);

	UpsellType getUpsellCardType();

	ISettings setUpsellCardType(String upsellCardType);

	void setTransactionId(String transId);

	String getTransactionId();

	String getGCMSenderId();

	String getOtherGCMSenderIds();

	ISettings setOtherGCMSenderIds(String ids);

	boolean isFullyRegistered();

	boolean isGroupedDashboard();

	ISettings setGroupedDashboard(Boolean groupedDashboard);

	String getCallCentreNo();

	ISettings setCallCentreNo(String callNo);

	ISettings setPhoneValidationOn(boolean isOn);

	boolean isPhoneValidationOn();

	boolean usePhoneAsAuthCode();

	ISettings setUsePhoneAsAuthCode(boolean use);

	String getSubscriptionLevel();

	ISettings setSubscriptionLevel(String level);
}
