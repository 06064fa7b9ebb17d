package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Signs in with a Google id token; error code 204 when no account has it.
 */
public class GoogleAuthService {

	private final GoogleAuthWS service;

	public GoogleAuthService(Context context) {
		service = ServiceGenerator.createService(context, GoogleAuthWS.class);
	}

	public void post(GoogleAccessDTO user, Callback<AccessTokenDTO> callback) {
		service.googleAuth(user, callback);
	}

	public interface GoogleAuthWS {

		@POST("/api/v5/user/google/authenticate")
		void googleAuth(@Body GoogleAccessDTO user, Callback<AccessTokenDTO> callback);
	}
}
