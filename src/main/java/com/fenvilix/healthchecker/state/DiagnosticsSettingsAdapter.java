package com.fenvilix.healthchecker.state;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.healthchecker.R;

/**
 * An abstraction around extracting and inserting diagnostics settings to SharedPreferences
 * 
 */
public class DiagnosticsSettingsAdapter extends SettingsAdapter {

	/**
	 * The key strings below are what gets persisted. Renaming one makes earlier stored values read
	 * back as their defaults.
	 */
	public DiagnosticsSettingsAdapter(Context context) {
		super(context);
	}

	/**
	 * Get the initialisation status
	 * 
	 * @return the initialisation status
	 */
	public boolean getInitialised() {
		return settings.getBoolean("DIAG_INITIALISED", false);
	}

	/**
	 * Set the initialisation status
	 * 
	 * @param value the initialisation status
	 */
	public void setInitialised(boolean value) {
		editor.putBoolean("DIAG_INITIALISED", value).commit();
	}

	/**
	 * Setters that return this can be chained. Each call commits on its own, so a chain makes one
	 * synchronous write per call.
	 */
	public DiagnosticsSettingsAdapter setDeviceHealthHasFrontEnd(boolean value) {
		editor.putBoolean("DEVICE_HEALTH_FRONTEND", value).commit();
		return this;
	}

	/**
	 * Ask if Device Diagnostics Test has front end
	 *
	 * @return whether the diagnostics test front end is enabled
	 */
	public boolean deviceHealthHasFrontEnd() {
		return settings.getBoolean("DEVICE_HEALTH_FRONTEND", false);
	}

	public DiagnosticsSettingsAdapter setDialCallCentreEnabled(boolean value) {
		editor.putBoolean("DIAL_CALL_CENTRE", value).commit();
		return this;
	}

	/**
	 * Ask if the Dial Call Centre feature is enabled
	 * 
	 * @return whether the Dial Call Centre feature is enabled
	 */
	public boolean dialCallCentreEnabled() {
		return settings.getBoolean("DIAL_CALL_CENTRE", false);
	}

	public DiagnosticsSettingsAdapter setChatBotEnabled(boolean value) {
		editor.putBoolean("CHAT_BOT", value).commit();
		return this;
	}

	/**
	 * Ask if the Chat Bot feature is enabled
	 * 
	 * @return whether the Chat Bot feature is enabled
	 */
	public boolean chatBotEnabled() {
		return settings.getBoolean("CHAT_BOT", false);
	}

	public DiagnosticsSettingsAdapter setTradeEnabled(boolean value) {
		editor.putBoolean("TRADE", value).commit();
		return this;
	}

	/**
	 * Ask if the Trade feature is enabled
	 * 
	 * @return whether the Trade feature is enabled
	 */
	public boolean tradeEnabled() {
		return settings.getBoolean("TRADE", false);
	}

	/**
	 * Enabled flags are written with commit(), which is synchronous, while the cutoff values use
	 * apply(), which is asynchronous. Both update the in-memory values at once, so a read straight
	 * after sees the new value.
	 */
	public void setDataReadingCutoffEnabled(boolean enabled){
		editor.putBoolean("DATA_LIMIT_CUTOFF_ENABLED", enabled).commit();
	}

	public Integer getDataReadingCutoff(){
		int value = settings.getInt("DATA_LIMIT_CUTOFF", -1);
		// -1 marks "not set" and is returned as null. A stored -1 also reads back as null, so -1
		// can never be a real cutoff.
		return ( value != -1 ) ? value : null;
	}

	public DiagnosticsSettingsAdapter setDataReadingCutoff(Integer value){
		// Passing null fails with NullPointerException when the Integer is unboxed for putInt, so
		// "unset" cannot be written through this method.
		editor.putInt("DATA_LIMIT_CUTOFF", value).apply();
		return this;
	}

	public boolean getBatteryPercentageCutoffEnabled(){
		return settings.getBoolean("BATTERY_PERCENTAGE_CUTOFF_ENABLED", false);
	}

	public void setBatteryPercentageCutoffEnabled(boolean enabled){
		editor.putBoolean("BATTERY_PERCENTAGE_CUTOFF_ENABLED", enabled).commit();
	}

	/**
	 * Returns null when no cutoff has been stored. Callers must handle null before unboxing.
	 */
	public Integer getBatteryPercentageCutoff(){
		int value = settings.getInt("BATTERY_PERCENTAGE_CUTOFF", -1);
		return ( value != -1 ) ? value : null;
	}

	public DiagnosticsSettingsAdapter setBatteryPercentageCutoff(Integer value){
		editor.putInt("BATTERY_PERCENTAGE_CUTOFF", value).apply();
		return this;
	}

	public boolean getBatteryUptimeCutoffEnabled(){
		return settings.getBoolean("BATTERY_UPTIME_CUTOFF_ENABLED", false);
	}

	public void setBatteryUptimeCutoffEnabled(boolean enabled){
		editor.putBoolean("BATTERY_UPTIME_CUTOFF_ENABLED", enabled).commit();
	}

	/**
	 * Same -1 sentinel as the other cutoffs. An unset value returns null.
	 */
	public Integer getBatteryUptimeCutoff(){
		int value = settings.getInt("BATTERY_UPTIME_CUTOFF", -1);
		return ( value !=-1 ) ? value : null;
	}

	public DiagnosticsSettingsAdapter setBatteryUptimeCutoff(Integer value){
		editor.putInt("BATTERY_UPTIME_CUTOFF", value).apply();
		return this;
	}

	public String getDevicePhoneNumber() {
		// Returns null, not an empty string, when no number has been stored.
		return settings.getString("DEVICE_PHONE_NUMBER", null);
	}

	public DiagnosticsSettingsAdapter setDevicePhoneNumber(String value) {
		editor.putString("DEVICE_PHONE_NUMBER", value).apply();
		return this;
	}

	/**
	 * Check if mirror test is enabled
	 *
	 * @return true if enabled, false otherwise
     */
	public boolean isMirrorTestEnabled() {

		// Until the setting is stored, the default comes from the mirrorTestEnabled boolean
		// resource. Once it is written, the resource is ignored.
		boolean mirrorEnabled = settings.getBoolean("MIRROR_ENABLED",
			context.getResources().getBoolean(R.bool.mirrorTestEnabled));
		return mirrorEnabled;
	}

	/**
	 * Set whether the mirror test is enabled
     */
	public void setMirrorTestEnabled(boolean isEnabled) {
		editor.putBoolean("MIRROR_ENABLED", isEnabled).commit();
	}

	/**
	 * Check if Buddy feature is enabled
	 *
	 * @return true if enabled, false otherwise
	 */
	public boolean isBuddyEnabled() {
		return settings.getBoolean("BUDDY_ENABLED", false);
	}

	/**
	 * Set whether the Buddy feature is enabled
	 */
	public void setBuddyEnabled(boolean isEnabled) {
		editor.putBoolean("BUDDY_ENABLED", isEnabled).commit();
	}

	/**
	 * Check if Crack Threshold feature is enabled
	 *
	 * @return true if enabled, false otherwise
	 */
	public boolean isCrackThresholdEnabled() {
		return settings.getBoolean("THRESHOLD_ENABLED", false);
	}

	/**
	 * Set whether the Crack Threshold feature is enabled
	 */
	public void setCrackThresholdEnabled(boolean isEnabled) {
		editor.putBoolean("THRESHOLD_ENABLED", isEnabled).commit();
	}

	/**
	 * Set threshold for Crack Threshold feature
	 */
	public void setThresholdValue(float percentage) {
		// Stored as a float with no range check. The value is kept exactly as given.
		editor.putFloat("THRESHOLD_VALUE", percentage).commit();
	}

	/**
	 * Get percentage value for Crack Threshold feature
	 *
	 * @return threshold value or 0 if none set
	 */
	public float getThresholdValue() {
		// Returns 0 when no threshold has been stored, so 0 cannot be told apart from "never
		// configured".
		return settings.getFloat("THRESHOLD_VALUE", 0.0f);
	}

	/**
	 * Check if PIN feature is enabled
	 *
	 * @return true if enabled, false otherwise
	 */
	public boolean isPinCheckEnabled() {
		return settings.getBoolean("PIN_CHECK_ENABLED", false);
	}

	/**
	 * Set whether the PIN feature is enabled
	 */
	public void setPinCheckEnabled(boolean isEnabled) {
		editor.putBoolean("PIN_CHECK_ENABLED", isEnabled).commit();
	}


  /**
     * Stores the imei in the settings
     */
	public void setDeviceImei(String imei) {
		editor.putString("deviceImei", imei).commit();
	}

  /**
     * Gets the stored IMEI
     *
     * @return the IMEI, or an empty string if not set previously.
     */
	public String getDeviceImei() {
		return settings.getString("deviceImei", "");
	}

  /**
     * Stores the serialised insurance results in the settings.
     */
	public void setInsuranceResultsState(String results) {
		editor.putString("insuranceResultsState", results).commit();
	}

  /**
     * Gets the insurance results state.
     *
     * @return the serialised insurance results state, or an empty string if not set previously.
     */
	public String getInsuranceResultsState() {
		return settings.getString("insuranceResultsState", "");
	}

  /**
     * Set whether the user has run the tests
     */
	public void setUserRanTests(boolean miniStatus) {
		editor.putBoolean("userRanTests", miniStatus).commit();
	}

  /**
     * Check if user has run the tests
     *
     * @return true if user has run the tests, false otherwise
     *
     */
	public boolean hasUserRanTests() {
		return settings.getBoolean("userRanTests", false);
	}

	/**
	 * Store the type of insurance flow being executed
	 *
	 * @param type the current insurance flow type
     */
	public void setInsuranceFlowType(String type) {
		editor.putString("insuranceFlowType", type).commit();
	}

	/**
	 * Get the current type of insurance flow being executed
	 *
	 * @return the current insurance flow type. Default: ""
     */
	public String getInsuranceFlowType() {
		return settings.getString("insuranceFlowType", "");
	}
}
