package com.fenvilix.framework.webservices.core.v5.phonenumber;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Sends back the code the user received; error codes INVALID_CODE and EXPIRED.
 */
public class VerifyCodeService {

	private final VerifyCodeWS service;

	public VerifyCodeService(Context context) {
		service = ServiceGenerator.createService(context, new DeviceKeys(context), VerifyCodeWS.class);
	}

	public void post(String tagCode, VerificationCodeDTO code, Callback<Response> callback) {
		service.verify(tagCode, code, callback);
	}

	public interface VerifyCodeWS {

		@POST("/api/v5/device/{tagCode}/phonenumber/verify")
		void verify(@Path("tagCode") String tagCode, @Body VerificationCodeDTO code, Callback<Response> callback);
	}
}
