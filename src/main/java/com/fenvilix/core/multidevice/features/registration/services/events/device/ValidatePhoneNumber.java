/*
 * Submits a phone number to the validation service as a background event, under the tag code from
 * registration settings, and turns the reply into one of three hub events. A 201 status raises
 * ICodeRequestedEvent, meaning the user must next enter a code. Any other success status raises
 * ValidateCode.ICodeValidated, which skips code entry. A failure raises IFailEvent with a default
 * message chosen only by the Retrofit error kind; no server error strings are inspected.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.phonenumber.PhoneNumberDTO;
import com.fenvilix.framework.webservices.core.v5.phonenumber.ValidatePhoneNumberService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ValidatePhoneNumber implements Events.IBackgroundEvent, ITypeEvent<String> {
  final Events events;
  Context context;

  public ValidatePhoneNumber(Events events) {
    this.events = events;
  }

  @Override
  public void onEvent(Context eventContext, String phoneNumber) {
    // Stored in a field so the failure callback can build its localized message after onEvent has
    // returned.
    context = eventContext.getApplicationContext();
    RegSettings regSettings = new RegSettings(context);
    // Let's verify the phone number now
    PhoneNumberDTO dto = new PhoneNumberDTO();
    dto.setPhoneNumber(phoneNumber);
    ValidatePhoneNumberService phoneNumberService = new ValidatePhoneNumberService(context);
    phoneNumberService.post(regSettings.getTagCode(), dto, new Callback<Response>() {
      @Override
      public void success(Response response, Response response2) {
        // For example, a 200 reply goes to the else branch and is treated as already validated.
        if (response.getStatus() == 201) {
          // Success - Means a code has been requested, next screen should
          // be to enter the code
          events.raiseEvent(ICodeRequestedEvent.class);
        } else {
          events.raiseEvent(ValidateCode.ICodeValidated.class);
        }
      }

      @Override
      public void failure(RetrofitError error) {
        String localizedError = ErrorResponse.getDefaultErrorString(context, error.getKind());
        events.raiseEvent(IFailEvent.class, localizedError);
      }
    });
  }
  // Interface to ValidatePhoneNumber Service
  public interface ICodeRequestedEvent extends IEvent {}
}
