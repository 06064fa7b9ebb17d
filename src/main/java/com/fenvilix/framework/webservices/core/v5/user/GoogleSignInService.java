package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Creates an account from a Google id token; error code 301 when it exists.
 */
public class GoogleSignInService {

	private final GoogleSignInWS service;

	public GoogleSignInService(Context context) {
		service = ServiceGenerator.createService(context, GoogleSignInWS.class);
	}

	public void post(GoogleAccessDTO user, Callback<UserAccessDTO> callback) {
		service.googleSignIn(user, callback);
	}

	public interface GoogleSignInWS {

		@POST("/api/v5/user/google")
		void googleSignIn(@Body GoogleAccessDTO user, Callback<UserAccessDTO> callback);
	}
}
