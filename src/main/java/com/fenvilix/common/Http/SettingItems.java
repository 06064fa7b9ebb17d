package com.fenvilix.common.Http;

/**
 * The settings of a legacy config response, one field per setting
 */
public class SettingItems {
	private String serverNo;
	private String serverURL;
	private String backupURL;
	private String messageURL;
	private String findURL;
	private String extBackupURL;
	private String restoreURL;
	private String pingURL;
	private String upsellCardType;
	private String callCentre;
	private String countryCode;
	private String uRLPassword;
	private String alternateEmail;
	private String alternatePhone;
	private String shippingAddress;
	private String roamingLock;
	private String callPatternLock;
	private String callPatternLock_Numcalls;
	private String callPatternLock_OutsideCalls;
	private String simLock;
	private String countryLock;
	private String offlineLock;
	private String autolock;
	private String autolock_Interval;
	private String prefix;
	private String internationalPrefix;
	private String pin;
	private String safeZoneMonitoring;
	private String safeZoneMonitoring_sampleRate;
	private String tracking;
	private String tracking_sampleRate;

	public void setServerNo(String serverNo) {
		this.serverNo = serverNo;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public void setBackupURL(String backupURL) {
		this.backupURL = backupURL;
	}

	public void setMessageURL(String messageURL) {
		this.messageURL = messageURL;
	}

	public void setFindURL(String findURL) {
		this.findURL = findURL;
	}

	public void setExtBackupURL(String extBackupURL) {
		this.extBackupURL = extBackupURL;
	}

	public void setRestoreURL(String restoreURL) {
		this.restoreURL = restoreURL;
	}

	public void setPingURL(String pingURL) {
		this.pingURL = pingURL;
	}

	public void setUpsellCardType(String upsellCardType) {
		this.upsellCardType = upsellCardType;
	}

	public void setCallCentre(String callCentre) {
		this.callCentre = callCentre;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setURLPassword(String uRLPassword) {
		this.uRLPassword = uRLPassword;
	}

	public void setAlternateEmail(String alternateEmail) {
		this.alternateEmail = alternateEmail;
	}

	public void setAlternatePhone(String alternatePhone) {
		this.alternatePhone = alternatePhone;
	}

	public void setShippingAddress(String shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public void setRoamingLock(String roamingLock) {
		this.roamingLock = roamingLock;
	}

	public void setCallPatternLock(String callPatternLock) {
		this.callPatternLock = callPatternLock;
	}

	public void setCallPatternLock_Numcalls(String callPatternLock_Numcalls) {
		this.callPatternLock_Numcalls = callPatternLock_Numcalls;
	}

	public void setCallPatternLock_OutsideCalls(String callPatternLock_OutsideCalls) {
		this.callPatternLock_OutsideCalls = callPatternLock_OutsideCalls;
	}

	public void setSimLock(String simLock) {
		this.simLock = simLock;
	}

	public void setCountryLock(String countryLock) {
		this.countryLock = countryLock;
	}

	public void setOfflineLock(String offlineLock) {
		this.offlineLock = offlineLock;
	}

	public void setAutolock(String autolock) {
		this.autolock = autolock;
	}

	public void setAutolock_Interval(String autolock_Interval) {
		this.autolock_Interval = autolock_Interval;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setInternationalPrefix(String internationalPrefix) {
		this.internationalPrefix = internationalPrefix;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public void setSafeZoneMonitoring(String safeZoneMonitoring) {
		this.safeZoneMonitoring = safeZoneMonitoring;
	}

	public void setSafeZoneMonitoring_sampleRate(String safeZoneMonitoring_sampleRate) {
		this.safeZoneMonitoring_sampleRate = safeZoneMonitoring_sampleRate;
	}

	public void setTracking(String tracking) {
		this.tracking = tracking;
	}

	public void setTracking_sampleRate(String tracking_sampleRate) {
		this.tracking_sampleRate = tracking_sampleRate;
	}
}
