/*
 * Validates a tag code and client id against a REST endpoint and, on success, saves the returned
 * brand id to settings and blanks the stored customer key. get() builds a service with the
 * customer keys through ServiceGenerator, makes a blocking call and reports the outcome as a
 * boolean. When a response has no brand id but carries a nonzero error code, that code is kept for
 * getErrorCode() to read afterwards.
 */
package com.fenvilix.framework.webservices.core;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.ClientIdDto;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public class ClientIdService {

	private Context context;
	/**
	 * Stays 0 until a response without a brand id carries a nonzero code, and a later successful
	 * call does not reset it.
	 */
	private int errorCode = 0;

	public ClientIdService(Context context) {
		this.context = context;
	}

	public boolean get(String tagCode, String clientId) throws RetrofitError {
		boolean success = false;
		CustomerKeys keys = new CustomerKeys(context);
		// The customer keys are read here, before the call; the key is blanked only after a
		// successful response.
		GetClientId service = ServiceGenerator.createService(context, keys, GetClientId.class);
		// Synchronous Retrofit call, so network or HTTP failures surface as RetrofitError and no
		// settings are touched.
		ClientIdDto response = service.getClientId(tagCode, clientId);
		// Success means a non-empty brand id, whatever error code the response also carries.
		if (response != null && !TextUtils.isEmpty(response.getBrandId())) {
			SettingsAdapter settings = new SettingsAdapter(context);
			settings.setBrandId(response.getBrandId());

			KeysAdapter keysAdapter = new KeysAdapter(context);
			//clear customer key
			keysAdapter.setCustomerKey("");

			success = true;
		} else if (response != null && response.getErrorCode() != 0) {
			// A null response leaves errorCode unchanged.
			errorCode = response.getErrorCode();
		}
		return success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public interface GetClientId {
		@GET("/services/rest/accounts/customer/validateClientId2/{tagCode}/{clientId}")
		@Headers({
				"content-type:application/json",
				"Accept: application/json"
		})
		ClientIdDto getClientId(@Path("tagCode") String tagCode, @Path("clientId") String clientId);
	}
}
