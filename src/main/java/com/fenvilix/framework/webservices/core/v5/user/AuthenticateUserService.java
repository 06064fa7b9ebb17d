package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Signs in with email and password; error codes 101 (no such account) and 105 (wrong password).
 */
public class AuthenticateUserService {

	private final AuthenticateUserWS service;

	public AuthenticateUserService(Context context) {
		service = ServiceGenerator.createService(context, AuthenticateUserWS.class);
	}

	public void post(UserDTO user, Callback<AccessTokenDTO> callback) {
		service.authenticateUser(user, callback);
	}

	public interface AuthenticateUserWS {

		@POST("/api/v5/user/authenticate")
		void authenticateUser(@Body UserDTO user, Callback<AccessTokenDTO> callback);
	}
}
