package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Updates the device record; the server changes only the values the DTO carries.
 */
public class UpdateDeviceService {

	private final UpdateDeviceWS service;

	public UpdateDeviceService(Context context) {
		service = ServiceGenerator.createService(context, new DeviceKeys(context), UpdateDeviceWS.class);
	}

	public Response put(String tagCode, DeviceDTO device) {
		return service.updateDevice(tagCode, device);
	}

	public void put(String tagCode, DeviceDTO device, Callback<Response> callback) {
		service.updateDevice(tagCode, device, callback);
	}

	public interface UpdateDeviceWS {

		@PUT("/api/v5/device/{tagCode}")
		Response updateDevice(@Path("tagCode") String tagCode, @Body DeviceDTO device);

		@PUT("/api/v5/device/{tagCode}")
		void updateDevice(@Path("tagCode") String tagCode, @Body DeviceDTO device, Callback<Response> callback);
	}
}
