package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Creates an account; error codes 101 (invalid email), 102 (no password) and 301 (account exists).
 */
public class CreateUserService {

	private final CreateUserWS service;

	public CreateUserService(Context context) {
		service = ServiceGenerator.createService(context, CreateUserWS.class);
	}

	public void post(UserDTO user, Callback<UserAccessDTO> callback) {
		service.createUser(user, callback);
	}

	public interface CreateUserWS {

		@POST("/api/v5/user")
		void createUser(@Body UserDTO user, Callback<UserAccessDTO> callback);
	}
}
