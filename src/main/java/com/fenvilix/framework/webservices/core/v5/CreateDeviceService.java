package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Registers this device. The server answers with the tag code, the marketing name and the device's
 * own key and secret. Signed with the customer keys, as the device has none yet.
 */
public class CreateDeviceService {

	private final CreateDeviceWS service;

	public CreateDeviceService(Context context) {
		service = ServiceGenerator.createService(context, CreateDeviceWS.class);
	}

	public DeviceAccessDTO post(DeviceDTO device) {
		return service.createDevice(device);
	}

	public void post(DeviceDTO device, Callback<DeviceAccessDTO> callback) {
		service.createDevice(device, callback);
	}

	public interface CreateDeviceWS {

		@POST("/api/v5/device")
		DeviceAccessDTO createDevice(@Body DeviceDTO device);

		@POST("/api/v5/device")
		void createDevice(@Body DeviceDTO device, Callback<DeviceAccessDTO> callback);
	}
}
