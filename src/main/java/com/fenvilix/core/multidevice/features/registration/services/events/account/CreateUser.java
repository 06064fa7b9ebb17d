/*
 * Creates an account from an email-based UserDTO: onEvent adds the device's country and language,
 * then posts the user to the create-user service. On success, the returned token's key, secret and
 * expiry go into KeysAdapter, settings get the user's email and the registered flag, the login is
 * saved through Core, and IUserCreatedEvent is raised without data. On failure, the server code is
 * mapped to a localized message and raised as IFailEvent. CreateGoogleUser raises the same
 * IUserCreatedEvent, so listeners receive it from both creation paths.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.account;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.CreateUserService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateUser implements Events.IBackgroundEvent, ITypeEvent<UserDTO> {
	/*---------------------------------------+
	 | Public event		 		 |
	 +---------------------------------------*/
	public interface IUserCreatedEvent extends IEvent {}

	/*---------------------------------------+
	 | Constructor                                                       		|
	 +---------------------------------------*/
	final Events events;
	/**
	 * Set from the event context at the start of each onEvent call, and read by the callbacks
	 * rather than the parameter.
	 */
	Context context;

	public CreateUser(Events events) {
		this.events = events;
	}

	@Override
	public void onEvent(Context eventContext, final UserDTO user) {
		// Keeps the application context, so the pending callback holds no short-lived component
		// context.
		this.context = eventContext.getApplicationContext();

		// Set the default country and language
		user.setCountry(Locale.getDefault().getCountry());
		user.setLanguage(Locale.getDefault().getLanguage());

		// Create the user
		CreateUserService service = new CreateUserService(this.context);
		service.post(user, new Callback<UserAccessDTO>() {
			@Override
			public void success(UserAccessDTO userAccessDTO, Response response) {

				// Save the user key, secret and expiry
				KeysAdapter keysAdapter = new KeysAdapter(context);
				// Each setter re-reads getAccessTokenDTO, so all three values come from the same
				// token object in the reply.
				keysAdapter.setUserKey(userAccessDTO.getAccessTokenDTO().getKey());
				keysAdapter.setUserSecret(userAccessDTO.getAccessTokenDTO().getSecret());
				keysAdapter.setUserExpiry(userAccessDTO.getAccessTokenDTO().getExpiry());

				// Save the email and mark the user as registered
				Hub.getSettings(CreateUser.this.context).setEmail(user.getEmail()).setRegistered(true);

				// Save the login
				new Core().saveLogin(context, user.getEmail(), userAccessDTO);

				// Raised last, after the keys, settings and login are written, so a listener can
				// use them directly.
				events.raiseEvent(IUserCreatedEvent.class);
				AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Create_Account, "User created account manually");
			}

			// Unlike the Google path, failure leaves settings untouched, because this class writes
			// the email only on success.
			@Override
			public void failure(RetrofitError error) {
				// Starts empty, but every switch branch below assigns it.
				String errorStr = "";

				// Check the raw error response from the server.
				String errorCode = ErrorResponse.getErrorCodeOrMsg(error);

				// Code "101" maps to the invalid-email message, "102" to must-enter-password and
				// "301" to account-exists. Any other value from getErrorCodeOrMsg uses the default
				// message for the Retrofit error kind.
				switch (errorCode) {
					case "101":
						errorStr = context.getString(R.string.common__email_invalid);
						break;

					case "102":
						errorStr = context.getString(R.string.common__must_enter_password);
						break;

					case "301":
						errorStr = context.getString(R.string.registration__account_exists_error);
						break;

					default:
						errorStr = ErrorResponse.getDefaultErrorString(context, error.getKind());
						break;
				}

				events.raiseEvent(IFailEvent.class, errorStr);
			}
		});
	}
}
