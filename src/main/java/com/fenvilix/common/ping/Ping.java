package com.fenvilix.common.ping;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.v5.GetDeviceSettingsService;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.google.gson.annotations.SerializedName;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * The heartbeat: tells the ping server the device is alive and learns when its configuration last
 * changed there; a configuration newer than the one applied here is fetched and applied.
 */
public class Ping {

	/**
	 * Blocking; returns false without a tag code or when the server can't be reached.
	 */
	public static boolean run(Context context) {
		ISettings settings = Hub.getSettings(context);
		String tagCode = settings.getTagCode();
		if (TextUtils.isEmpty(tagCode)) {
			return false;
		}
		try {
			PingWS service = ServiceGenerator.createService(context, settings.getPingUrl(), new DeviceKeys(context), PingWS.class);
			PingDTO reply = service.ping(tagCode);
			// Server times are compared with server times only, as the phone's clock may differ.
			PingTimeStamps timeStamps = new PingTimeStamps(context);
			if (reply != null && reply.settingsTimestamp > timeStamps.getConfigChangedTimestamp()) {
				new ConfigParser(context).parse(new GetDeviceSettingsService(context).get(tagCode));
				timeStamps.setConfigChangedTimestamp(reply.settingsTimestamp);
			}
			return true;
		} catch (RetrofitError error) {
			Log.e("Ping", error.toString());
			return false;
		}
	}

	public static class PingDTO {

		/** When the device's configuration last changed on the server (milliseconds). */
		@SerializedName("SettingsTimestamp")
		long settingsTimestamp;
	}

	public interface PingWS {

		@GET("/api/v5/device/{tagCode}/ping")
		PingDTO ping(@Path("tagCode") String tagCode);
	}
}
