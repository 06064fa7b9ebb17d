package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When the device last took its configuration, the customer settings and the subscription from the
 * server (milliseconds; 0 = never).
 */
public class PingTimeStamps {

	private static final String FILE = "PingTimeStamps";

	private final SharedPreferences prefs;

	public PingTimeStamps(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public long getSettingsTimestamp() {
		return prefs.getLong("settings", 0);
	}

	public void setSettingsTimestamp(long time) {
		prefs.edit().putLong("settings", time).commit();
	}

	/** The server's change time of the configuration that the ping last fetched (server clock). */
	public long getConfigChangedTimestamp() {
		return prefs.getLong("configChanged", 0);
	}

	public void setConfigChangedTimestamp(long time) {
		prefs.edit().putLong("configChanged", time).commit();
	}

	public void setCustomerConfigTimestamp(long time) {
		prefs.edit().putLong("customerConfig", time).commit();
	}

	public void setSubscriptionTime(long time) {
		prefs.edit().putLong("subscription", time).commit();
	}
}
