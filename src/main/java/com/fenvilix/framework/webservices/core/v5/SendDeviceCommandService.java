package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.CommandDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Queues a command for one of the user's devices. Signed with the user keys.
 */
public class SendDeviceCommandService {

	private final SendDeviceCommandWS service;

	public SendDeviceCommandService(Context context) {
		service = ServiceGenerator.createService(context, new UserKeys(context), SendDeviceCommandWS.class);
	}

	public void post(String tagCode, CommandDTO command, Callback<Response> callback) {
		service.sendCommand(tagCode, command, callback);
	}

	public interface SendDeviceCommandWS {

		@POST("/api/v5/device/{tagCode}/command")
		void sendCommand(@Path("tagCode") String tagCode, @Body CommandDTO command, Callback<Response> callback);
	}
}
