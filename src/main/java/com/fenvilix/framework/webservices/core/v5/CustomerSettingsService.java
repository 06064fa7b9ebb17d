package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Reads the customer's (brand's) settings for a device type: server, ping and diagnostics URLs,
 * numbers and registration policy.
 */
public class CustomerSettingsService {

	private final CustomerSettingsWS service;

	public CustomerSettingsService(Context context) {
		service = ServiceGenerator.createService(context, CustomerSettingsWS.class);
	}

	public void get(String brandId, String deviceType, Callback<CustomerSettingsDTO> callback) {
		service.getSettings(brandId, deviceType, callback);
	}

	public interface CustomerSettingsWS {

		@GET("/api/v5/customer/{brandId}/settings/{deviceType}")
		void getSettings(@Path("brandId") String brandId, @Path("deviceType") String deviceType, Callback<CustomerSettingsDTO> callback);
	}
}
