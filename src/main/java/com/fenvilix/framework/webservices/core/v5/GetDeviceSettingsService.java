package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Reads the device's configuration: its components with their features and properties.
 */
public class GetDeviceSettingsService {

	private final GetDeviceSettingsWS service;

	public GetDeviceSettingsService(Context context) {
		service = ServiceGenerator.createService(context, new DeviceKeys(context), GetDeviceSettingsWS.class);
	}

	public ConfigDTO get(String tagCode) {
		return service.getSettings(tagCode);
	}

	public void get(Callback<ConfigDTO> callback, String tagCode) {
		service.getSettings(tagCode, callback);
	}

	public interface GetDeviceSettingsWS {

		@GET("/api/v5/device/{tagCode}/settings")
		ConfigDTO getSettings(@Path("tagCode") String tagCode);

		@GET("/api/v5/device/{tagCode}/settings")
		void getSettings(@Path("tagCode") String tagCode, Callback<ConfigDTO> callback);
	}
}
