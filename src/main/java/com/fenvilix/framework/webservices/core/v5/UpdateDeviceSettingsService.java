package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.SettingsDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Turns features of the device's configuration on or off, one SettingsDTO per feature.
 */
public class UpdateDeviceSettingsService {

	private final UpdateDeviceSettingsWS service;

	public UpdateDeviceSettingsService(Context context) {
		service = ServiceGenerator.createService(context, new DeviceKeys(context), UpdateDeviceSettingsWS.class);
	}

	public Response put(String tagCode, List<SettingsDTO> settings) {
		return service.updateSettings(tagCode, settings);
	}

	public interface UpdateDeviceSettingsWS {

		@PUT("/api/v5/device/{tagCode}/settings")
		Response updateSettings(@Path("tagCode") String tagCode, @Body List<SettingsDTO> settings);
	}
}
