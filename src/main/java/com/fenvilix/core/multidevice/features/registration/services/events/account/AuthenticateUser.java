/*
 * Logs an existing user in as a background event: onEvent posts the UserDTO to the authentication
 * service, and an anonymous callback handles the reply. On success, the returned token's key,
 * secret and expiry go to KeysAdapter and the login is saved through Core. Settings then record
 * the email as registered with terms accepted, and two events are raised: a hub-wide registered
 * event and IUserAuthenticatedEvent carrying the same user. On failure, the server error code
 * becomes a localized message raised as IFailEvent. onEvent writes the context field before
 * posting so that the callback can read it when the reply arrives.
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
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.hub.events.event.IRegisteredEvent;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.AuthenticateUserService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthenticateUser implements Events.IBackgroundEvent, ITypeEvent<UserDTO> {
	/*---------------------------------------+
	 | Public event		 		 |
	 +---------------------------------------*/
	public interface IUserAuthenticatedEvent extends ITypeEvent<UserDTO> {}

	/*---------------------------------------+
	 | Constructor												 |
	 +---------------------------------------*/
	final Events events;
	/**
	 * Set at the start of each onEvent call, and read by both callbacks rather than the parameter,
	 * so a later onEvent call replaces the context a pending reply will use.
	 */
	Context context;

	public AuthenticateUser(Events events) {
		this.events = events;
	}

	@Override
	public void onEvent(Context eventContext, final UserDTO user) {
		// Keeps the application context, so the pending callback holds no short-lived activity or
		// service context.
		this.context = eventContext.getApplicationContext();

		AuthenticateUserService service = new AuthenticateUserService(this.context);
		service.post(user, new Callback<AccessTokenDTO>() {
			@Override
			public void success(AccessTokenDTO accessTokenDTO, Response response) {
				// The authentication reply is a bare token, so it is wrapped in a UserAccessDTO,
				// the shape saveLogin takes and the create services return.
				UserAccessDTO userAccessDTO = new UserAccessDTO();
				userAccessDTO.setAccessTokenDTO(accessTokenDTO);

				KeysAdapter keysAdapter = new KeysAdapter(context);
				keysAdapter.setUserKey(accessTokenDTO.getKey());
				keysAdapter.setUserSecret(accessTokenDTO.getSecret());
				keysAdapter.setUserExpiry(accessTokenDTO.getExpiry());

				// Save the login
				new Core().saveLogin(context, user.getEmail(), userAccessDTO);

				// The settings setters chain, so email, registered and terms-accepted are written
				// in one statement, before any event below is raised.
				Hub.getSettings(AuthenticateUser.this.context).setEmail(user.getEmail()).setRegistered(true).setTermsAccepted(true);
				// The registered event goes to the app-wide hub, while IUserAuthenticatedEvent
				// goes to this flow's own Events instance.
				Hub.getInstance(AuthenticateUser.this.context).events().raiseEvent(IRegisteredEvent.class);
				events.raiseEvent(IUserAuthenticatedEvent.class, user);
				AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Login, "User logged in manually");
			}

			@Override
			public void failure(RetrofitError error) {
				// Get the error code we passed from the server.
				String errorStr = "";
				String errorCode = ErrorResponse.getErrorCodeOrMsg(error);

				// Codes "101" and "204" share the account-not-found message and "105" gets the
				// login-failed message. Any other value from getErrorCodeOrMsg falls back to a
				// message chosen by the Retrofit error kind.
				switch (errorCode) {
					case "101":
					case "204":
						errorStr = context.getString(R.string.registration__account_not_found);
						break;
					case "302":
						errorStr = context.getString(R.string.registration__account_locked);
						break;
					case "105":
						errorStr = context.getString(R.string.registration__login_failed);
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
