package com.fenvilix.framework.webservices.core.v5.subscription;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.subscription.CreateSubscriptionDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionSettingsDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Subscribes the device to the customer's product. The answer carries the subscription, the device
 * configuration and the customer settings; error codes 301 (quota exceeded) and 302 (expired).
 */
public class CreateSubscriptionService {

	private final CreateSubscriptionWS service;

	public CreateSubscriptionService(Context context) {
		service = ServiceGenerator.createService(context, new DeviceKeys(context), CreateSubscriptionWS.class);
	}

	public void post(String tagCode, CreateSubscriptionDTO subscription, Callback<SubscriptionSettingsDTO> callback) {
		service.createSubscription(tagCode, subscription, callback);
	}

	public interface CreateSubscriptionWS {

		@POST("/api/v5/device/{tagCode}/subscription")
		void createSubscription(@Path("tagCode") String tagCode, @Body CreateSubscriptionDTO subscription, Callback<SubscriptionSettingsDTO> callback);
	}
}
