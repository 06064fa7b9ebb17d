package com.fenvilix.framework.webservices.core.v5.phonenumber;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.phonenumber.PhoneNumberDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Asks the server to send a verification code to the device's phone number; status 201 means sent.
 */
public class ValidatePhoneNumberService {

	private final ValidatePhoneNumberWS service;

	public ValidatePhoneNumberService(Context context) {
		service = ServiceGenerator.createService(context, new DeviceKeys(context), ValidatePhoneNumberWS.class);
	}

	public void post(String tagCode, PhoneNumberDTO phoneNumber, Callback<Response> callback) {
		service.validate(tagCode, phoneNumber, callback);
	}

	public interface ValidatePhoneNumberWS {

		@POST("/api/v5/device/{tagCode}/phonenumber")
		void validate(@Path("tagCode") String tagCode, @Body PhoneNumberDTO phoneNumber, Callback<Response> callback);
	}
}
