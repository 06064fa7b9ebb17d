package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Lists the devices attached to an account. The store forms also write them to the local device
 * store. Signed with the user keys.
 */
public class GetUserDevicesService {

	private final Context context;
	private final GetUserDevicesWS service;

	public GetUserDevicesService(Context context) {
		this.context = context.getApplicationContext();
		service = ServiceGenerator.createService(context, new UserKeys(context), GetUserDevicesWS.class);
	}

	public void get(String email, Callback<Set<DeviceDTO>> callback) {
		service.getDevices(email, callback);
	}

	public Set<DeviceDTO> store(String email) {
		Set<DeviceDTO> devices = service.getDevices(email);
		new Core().addDevices(context, devices);
		return devices;
	}

	/**
	 * The devices are stored before the callback hears of the success.
	 */
	public void store(String email, final Callback<Set<DeviceDTO>> callback) {
		service.getDevices(email, new Callback<Set<DeviceDTO>>() {
			@Override
			public void success(Set<DeviceDTO> devices, Response response) {
				new Core().addDevices(context, devices);
				callback.success(devices, response);
			}

			@Override
			public void failure(RetrofitError error) {
				callback.failure(error);
			}
		});
	}

	public interface GetUserDevicesWS {

		@GET("/api/v5/user/{email}/devices")
		Set<DeviceDTO> getDevices(@Path("email") String email);

		@GET("/api/v5/user/{email}/devices")
		void getDevices(@Path("email") String email, Callback<Set<DeviceDTO>> callback);
	}
}
