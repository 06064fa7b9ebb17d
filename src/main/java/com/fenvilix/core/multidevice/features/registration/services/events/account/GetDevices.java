/*
 * Lets the registration flow continue once the devices for a user's email have been handled.
 * onEvent passes the email to GetUserDevicesService.store. Success raises IContinueEvent without
 * reading the returned set. Failure logs the server code and raises IFailEvent with the default
 * message for the error kind.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.account;

import android.content.Context;
import android.util.Log;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.GetUserDevicesService;

import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetDevices implements Events.IBackgroundEvent, ITypeEvent<UserDTO> {
	/*---------------------------------------+
	 | Constructor                                                       		|
	 +---------------------------------------*/
	private final Events events;
	/**
	 * Set at the start of each onEvent call, and read by the failure callback to build the
	 * message.
	 */
	private Context context;

	public GetDevices(Events events) {
		this.events = events;
	}

	@Override
	public void onEvent(Context eventContext, final UserDTO user) {
		// Keeps the application context, so the pending callback holds no short-lived component
		// context.
		this.context = eventContext.getApplicationContext();

		// Get Devices
		GetUserDevicesService service = new GetUserDevicesService(this.context);
		service.store(user.getEmail(), new Callback<Set<DeviceDTO>>() {
			@Override
			public void success(Set<DeviceDTO> deviceDTOSet, Response response) {
				// Devices have been stored
				events.raiseEvent(IContinueEvent.class);
			}

			@Override
			public void failure(RetrofitError error) {
				String errorCode = ErrorResponse.getErrorCodeOrMsg(error);

				// The code is only logged; unlike the account events, no code is mapped to a
				// specific message here.
				Log.e("GetDevices", "Server returned code " + errorCode);
				String errorStr = ErrorResponse.getDefaultErrorString(context, error.getKind());
				events.raiseEvent(IFailEvent.class, errorStr);
			}
		});
	}
}
