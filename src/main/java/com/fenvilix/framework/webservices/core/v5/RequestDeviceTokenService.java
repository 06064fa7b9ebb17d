package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Asks for a new key and secret for one of the signed-in user's devices, so this install can take
 * it over. Signed with the user keys.
 */
public class RequestDeviceTokenService {

	private final RequestDeviceTokenWS service;

	public RequestDeviceTokenService(Context context) {
		service = ServiceGenerator.createService(context, new UserKeys(context), RequestDeviceTokenWS.class);
	}

	public void get(String tagCode, Callback<AccessTokenDTO> callback) {
		service.requestToken(tagCode, callback);
	}

	public interface RequestDeviceTokenWS {

		@GET("/api/v5/device/{tagCode}/token")
		void requestToken(@Path("tagCode") String tagCode, Callback<AccessTokenDTO> callback);
	}
}
