/*
 * Logs an existing account in with a Google token: onEvent posts the GoogleAccessDTO to the Google
 * auth service. The successful reply is a bare token, which is wrapped in a UserAccessDTO, stored
 * in KeysAdapter and saved as the login under the email already held in settings. Settings are
 * then marked registered with terms accepted. The callback raises IUserAuthenticatedEvent with a
 * UserDTO built from that stored email, the same event the email login raises. On failure, the
 * stored email is cleared and IFailEvent carries a localized message.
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
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.GoogleAuthService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginWithGoogle implements Events.IBackgroundEvent, ITypeEvent<GoogleAccessDTO> {
  /*---------------------------------------+
   | Constructor                                                       		|
   +---------------------------------------*/
  final Events events;
  /**
   * Set from the event context at the start of each onEvent call, and read by both callbacks.
   */
  Context context;

  public LoginWithGoogle(Events events) {
    this.events = events;
  }

  @Override
  public void onEvent(Context eventContext, GoogleAccessDTO googleAccessDTO) {
    this.context = eventContext.getApplicationContext();

    // Login
    GoogleAuthService service = new GoogleAuthService(this.context);
    service.post(googleAccessDTO, new Callback<AccessTokenDTO>() {
      @Override
      public void success(AccessTokenDTO accessTokenDTO, Response response) {
        // The wrapper matches the shape the create services return, which is the shape saveLogin
        // takes.
        UserAccessDTO userAccessDTO = new UserAccessDTO();
        userAccessDTO.setAccessTokenDTO(accessTokenDTO);

        // Save user key and secret
        KeysAdapter keysAdapter = new KeysAdapter(context);
        keysAdapter.setUserKey(accessTokenDTO.getKey());
        keysAdapter.setUserSecret(accessTokenDTO.getSecret());
        keysAdapter.setUserExpiry(accessTokenDTO.getExpiry());

        // Mark the user as registered with terms accepted
        Hub.getSettings(LoginWithGoogle.this.context).setRegistered(true).setTermsAccepted(true);

        // Save the login under the account's email
        new Core().saveLogin(context, Hub.getSettings(context).getEmail(), userAccessDTO);

        // Build the user from the stored email
        UserDTO newUser = new UserDTO();
        // Only the email is filled in, so IUserAuthenticatedEvent listeners get no other user
        // fields on this path, while AuthenticateUser passes the caller's full UserDTO.
        newUser.setEmail(Hub.getSettings(LoginWithGoogle.this.context).getEmail());

        events.raiseEvent(AuthenticateUser.IUserAuthenticatedEvent.class, newUser);
        AnalyticsTracker.sendAnalyticsEvent(LoginWithGoogle.this.context, RegistrationEvent.Login, "User logged in with Google");
      }

      @Override
      public void failure(RetrofitError error) {
        // Cleared before the error is raised, so the next attempt has to store the email again,
        // because success reads it back from settings.
        Hub.getSettings(LoginWithGoogle.this.context).setEmail("");
        String errorStr = "";
        String errorCode = ErrorResponse.getErrorCodeOrMsg(error);

        // Only "204" gets a specific message, compared ignoring case. Every other value falls back
        // to the default message for the error kind.
        if (errorCode.equalsIgnoreCase("204")) {
          errorStr = LoginWithGoogle.this.context.getString(R.string.registration__account_not_found);
        } else {
          errorStr = ErrorResponse.getDefaultErrorString(context, error.getKind());
        }

        events.raiseEvent(IFailEvent.class, errorStr);
      }
    });
  }
}
