package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Reads the device record the server keeps for a tag code.
 */
public class ReadDeviceService {

	private final ReadDeviceWS service;

	public ReadDeviceService(Context context) {
		service = ServiceGenerator.createService(context, new DeviceKeys(context), ReadDeviceWS.class);
	}

	public DeviceDTO get(String tagCode) {
		return service.readDevice(tagCode);
	}

	public interface ReadDeviceWS {

		@GET("/api/v5/device/{tagCode}")
		DeviceDTO readDevice(@Path("tagCode") String tagCode);
	}
}
