package com.fenvilix.framework.webservices.core;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.framework.webservices.core.dto.DeviceModel;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Sends the device's make, model, operator and storage class for the stored tag code.
 */
public class DeviceModelService {

	private final ISettings settings;
	private final DeviceModelWS service;

	public DeviceModelService(Context context, ISettings settings) {
		this.settings = settings;
		service = ServiceGenerator.createService(context, new DeviceKeys(context), DeviceModelWS.class);
	}

	/**
	 * Returns the HTTP status; failures throw RetrofitError.
	 */
	public int put(DeviceModel model) {
		return service.putModel(settings.getTagCode(), model).getStatus();
	}

	public interface DeviceModelWS {

		@PUT("/api/v5/device/{tagCode}/model")
		Response putModel(@Path("tagCode") String tagCode, @Body DeviceModel model);
	}
}
