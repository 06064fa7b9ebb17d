package com.fenvilix.common.licensing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Licence check. The licence is active only once the server has accepted a key; the accepted
 * state is kept in the app's own preferences. Nothing else sets it.
 */
public class Activate {

	private static final String TAG = "Activate";
	private static final String PREFS_NAME = "Licence";
	private static final String ACTIVATED = "activated";
	private static final String PATH = "/api/v5/licence/activate";

	private final Context context;

	public Activate(Context context) {
		this.context = context.getApplicationContext();
	}

	/** Sends the key to the licence service; the licence becomes active only when it answers 200. */
	public void activate(String key) {
		HttpURLConnection connection = null;
		try {
			URL url = new URL(Hub.getSettings(context).getServerUrl() + PATH);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(("key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")).getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				prefs().edit().putBoolean(ACTIVATED, true).commit();
			}
		} catch (Exception e) {
			Log.d(TAG, "activation failed: " + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public boolean isActivated() {
		return prefs().getBoolean(ACTIVATED, false);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS_NAME, 0);
	}
}
