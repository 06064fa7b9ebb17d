/*
 * Registers a new account from a Google sign-in. onEvent stamps the device's country and language
 * on the GoogleAccessDTO and posts it to the Google sign-in service. A successful reply carries a
 * full UserAccessDTO: its token goes into KeysAdapter, settings are marked registered with terms
 * accepted, the login is saved under the email already held in settings, and IUserCreatedEvent is
 * raised with no payload. A failed reply clears the stored email and raises IFailEvent with a
 * localized message. The email in settings is the only link between this request and the saved
 * login, so it has to be written before onEvent runs.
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
import com.fenvilix.framework.webservices.core.v5.user.GoogleSignInService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateGoogleUser implements Events.IBackgroundEvent, ITypeEvent<GoogleAccessDTO> {
  /*---------------------------------------+
   | Constructor                                                       		|
   +---------------------------------------*/
  final Events events;
  /**
   * Set from the event context at the start of each onEvent call, and read by the callbacks when
   * the reply arrives.
   */
  Context context;

  public CreateGoogleUser(Events events) {
    this.events = events;
  }

  @Override
  public void onEvent(Context eventContext, final GoogleAccessDTO googleAccessDTO) {
    // Application context, so the pending callback holds no short-lived component context.
    this.context = eventContext.getApplicationContext();

    // Set the default country and language
    googleAccessDTO.setCountry(Locale.getDefault().getCountry());
    // Locale.getDefault supplies codes such as "US" and "en". getCountry returns an empty string
    // when the default locale has no country, and that value is sent as it is.
    googleAccessDTO.setLanguage(Locale.getDefault().getLanguage());

    // Create the user
    GoogleSignInService server = new GoogleSignInService(this.context);
    // Unlike CreateUser, this path writes no email to settings: the caller stored the account's
    // email there.
    server.post(googleAccessDTO, new Callback<UserAccessDTO>() {
      @Override
      public void success(UserAccessDTO userAccessDTO, Response response) {

        // Save the user key, secret and expiry
        AccessTokenDTO userAccess = userAccessDTO.getAccessTokenDTO();
        // The token fields come from the nested AccessTokenDTO, so a reply without one fails here,
        // before any settings change.
        KeysAdapter keysAdapter = new KeysAdapter(context);
        keysAdapter.setUserKey(userAccess.getKey());
        keysAdapter.setUserSecret(userAccess.getSecret());
        keysAdapter.setUserExpiry(userAccess.getExpiry());

        // Mark the user as registered with terms accepted
        Hub.getSettings(CreateGoogleUser.this.context).setRegistered(true).setTermsAccepted(true);

        // Save the login under the account's email
        new Core().saveLogin(context, Hub.getSettings(context).getEmail(), userAccessDTO);

        UserDTO newUser = new UserDTO();
        newUser.setEmail(Hub.getSettings(CreateGoogleUser.this.context).getEmail());

        // IUserCreatedEvent carries no data, so listeners read the email from settings. It is
        // raised only after the keys, flags and login are stored.
        events.raiseEvent(CreateUser.IUserCreatedEvent.class);
        AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Create_Account, "Account created with Google");
      }

      // Clearing the email here means the next Google attempt needs it written to settings again,
      // because the success path reads it from there.
      @Override
      public void failure(RetrofitError error) {
        // Clear the stored email address
        Hub.getSettings(context).setEmail("");
        // Starts empty, but every switch branch below assigns it.
        String errorStr = "";

        // Check the raw error response from the server.
        String errorCode = ErrorResponse.getErrorCodeOrMsg(error);
        // Code "102" maps to the must-enter-password message and "301" to the account-exists
        // message. Any other value from getErrorCodeOrMsg gets the default message for the error
        // kind.
        switch (errorCode) {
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

        // IFailEvent carries only the message text, so listeners cannot tell which code produced
        // it.
        events.raiseEvent(IFailEvent.class, errorStr);
      }
    });
  }
}
