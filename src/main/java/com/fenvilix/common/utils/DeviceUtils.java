package com.fenvilix.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.TimeZone;

public class DeviceUtils {

	public static String getNetworkOperator(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The name is XML-escaped on return, so "A&B" comes back as "A&amp;B"; a null from both
		// lookups gives "".
		String operator = manager.getNetworkOperatorName();
		if (operator == null || operator.length() == 0) {
			operator = manager.getSimOperatorName();
		}

		if (operator == null) {
			operator = "";
		} else {
			operator = CharEncoding.replaceEscapeChars(operator);
		}
		return operator;
	}

	/**
	 * Returns null when the Wi-Fi service or its connection info throws.
	 */
	public static String getDeviceMacAddress(Context context) {
		String result = null;
		try {
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = manager.getConnectionInfo();
			result = wInfo.getMacAddress();
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * Returns null when the telephony lookup throws, for example without the phone-state
	 * permission.
	 */
	public static String getDeviceId(Context context) {
		String result = null;
		try {
			TelephonyManager tmanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			result = tmanager.getDeviceId();
		} catch (Exception ex) {
		}
		return result;
	}

	public static String getDeviceSerial(Context context) {
		String result = null;
		try {
			result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception ex) {
		}
		return result;
	}

	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * The manufacturer is left out when the model already starts with it, case-sensitively, and
	 * the first letter is upper-cased: "htc" with "htc One" gives "Htc One".
	 */
	public static String getDeviceName() {
		String manufacturer = getDeviceManufacturer();
		String model = getDeviceModel();
		if (model.startsWith(manufacturer)) {
			manufacturer = "";
		} else {
			manufacturer = manufacturer + " ";
		}
		String name = manufacturer + model;
		// A one-character name is returned unchanged.
		if (name.length() > 1) {
			return name.substring(0, 1).toUpperCase() + name.substring(1);
		} else {
			return name;
		}
	}

	/**
	 * Any failure reading the system configuration falls back to the JVM default time zone.
	 */
	public static TimeZone getDeviceTimeZone(Context context) {
		try {
			Configuration c = new Configuration();
			Settings.System.getConfiguration(context.getContentResolver(), c);
			Calendar cal = Calendar.getInstance(c.locale);
			return cal.getTimeZone();
		} catch (Exception ex) {
			return TimeZone.getDefault();
		}
	}

	public static String getMcc(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = manager.getNetworkOperator();
		// The network operator string is MCC followed by MNC, so "310260" gives "310"; shorter or
		// null values give "".
		if (operator != null && operator.length() > 2) {
			operator = operator.substring(0, 3);
		} else {
			operator = "";
		}
		return operator;
	}

	public static String getPhoneType(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = manager.getPhoneType();
		// Phone types other than GSM, CDMA and SIP are reported as "NONE".
		String result = "NONE";
		if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
			result = "GSM";
		} else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
			result = "CDMA";
		} else if (phoneType == TelephonyManager.PHONE_TYPE_SIP) {
			result = "SIP";
		}
		return result;
	}

	public static String getOs() {
		return "Android " + Build.VERSION.RELEASE;
	}
}
