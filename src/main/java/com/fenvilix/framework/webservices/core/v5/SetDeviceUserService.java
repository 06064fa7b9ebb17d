package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Attaches the device to the account with the given email; error code 301 means it already is.
 */
public class SetDeviceUserService {

	private final SetDeviceUserWS service;

	public SetDeviceUserService(Context context) {
		service = ServiceGenerator.createService(context, new DeviceKeys(context), SetDeviceUserWS.class);
	}

	public void post(String tagCode, SetDeviceUserDTO user, Callback<Response> callback) {
		service.setUser(tagCode, user, callback);
	}

	public interface SetDeviceUserWS {

		@POST("/api/v5/device/{tagCode}/user")
		void setUser(@Path("tagCode") String tagCode, @Body SetDeviceUserDTO user, Callback<Response> callback);
	}
}
