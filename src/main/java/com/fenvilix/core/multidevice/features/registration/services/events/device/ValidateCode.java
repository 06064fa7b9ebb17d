/*
 * Sends the code the user typed to the verification service as a background event, then reports
 * the result as a hub event. onEvent wraps the code in a DTO and posts it under the tag code held
 * in registration settings. The callback raises ICodeValidated on success, or IFailEvent with a
 * localized message on failure.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;
import com.fenvilix.framework.webservices.core.v5.phonenumber.VerifyCodeService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ValidateCode implements Events.IBackgroundEvent, ITypeEvent<String> {
  final Events events;
  Context context;

  public ValidateCode(Events events) {
    this.events = events;
  }
  @Override
  public void onEvent(Context eventContext, String code) {
    // The application context is kept in a field because failure() runs after onEvent returns and
    // needs it to read string resources.
    context = eventContext.getApplicationContext();
    RegSettings settings = new RegSettings(context);
    // Create DTO
    VerificationCodeDTO codeDTO = new VerificationCodeDTO();
    codeDTO.setVerificationCode(code);
    // Let's verify the code now
    VerifyCodeService codeService = new VerifyCodeService(context);
    // The tag code is read from settings at call time, so it must already be stored before a code
    // is verified.
    codeService.post(settings.getTagCode(), codeDTO, new Callback<Response>() {
      @Override
      public void success(Response response, Response response2) {
        // We are done with verification
        events.raiseEvent(ICodeValidated.class);
      }

      @Override
      public void failure(RetrofitError error) {
        String errorMsg;
        String errStr = ErrorResponse.getErrorCodeOrMsg(error);
        // Two server error strings get specific messages, matched regardless of case. Any other
        // string falls back to a default message chosen by the Retrofit error kind.
        if (errStr.equalsIgnoreCase("INVALID_CODE")) {
          errorMsg = context.getResources().getString(R.string.common__code_invalid_error);
        } else if(errStr.equalsIgnoreCase("EXPIRED")) {
          errorMsg = context.getResources().getString(R.string.common__code_expired_error);
        } else {
          errorMsg = ErrorResponse.getDefaultErrorString(context, error.getKind());
        }
        // Each failure path raises IFailEvent once, carrying the message chosen above.
        events.raiseEvent(IFailEvent.class, errorMsg);
      }
    });
  }

  // Raised once the code has been validated
  public interface ICodeValidated extends IEvent {}
}
