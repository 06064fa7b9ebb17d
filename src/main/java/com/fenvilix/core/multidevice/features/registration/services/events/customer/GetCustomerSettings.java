/*
 * Fetches the customer settings for the stored brand and device type, copies them into the
 * registration settings, and then signals the next registration step. onEvent builds the service
 * and a RegSettings from the application context. The request's callback does all of the writing.
 * On success it stores the registration flags, server and ping details and a customer-config
 * timestamp, then raises the continue event. On failure it raises the fail event with a default
 * message for the error kind. The Events hub given to the constructor is the only way results
 * leave this class.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.customer;

import android.content.Context;

import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.RegistrationConfigDTO;
import com.fenvilix.framework.webservices.core.v5.CustomerSettingsService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetCustomerSettings implements Events.IBackgroundEvent, IEvent {

    /**
     * Hub the outcome is reported to: the continue event on success, or the fail event with a
     * message otherwise.
     */
    final Events events;
    /**
     * Kept in a field because the callback runs after onEvent returns and needs it for the
     * timestamp store and the error text.
     */
    Context context;

    public GetCustomerSettings(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context c) {

        // The application context is used so the pending callback holds no shorter-lived context
        // such as an activity.
        this.context = c.getApplicationContext();
        CustomerSettingsService customerSettingsService = new CustomerSettingsService(this.context);
        final RegSettings regSettings = new RegSettings(this.context);

        customerSettingsService.get(regSettings.getBrandId(), regSettings.getDeviceType(), new Callback<CustomerSettingsDTO>() {
            @Override
            public void success(CustomerSettingsDTO customerSettingsDTO, Response response) {

                RegistrationConfigDTO registrationConfigDTO = customerSettingsDTO.getRegistrationConfigDTO();
                // The registration config block may be absent; the phone-validation and
                // phone-as-auth-code flags then keep their previously stored values.
                if (registrationConfigDTO != null) {
                    regSettings.setPhoneValidationOn(registrationConfigDTO.isPhoneValidationRequired());
                    regSettings.setUsePhoneAsAuthCode(registrationConfigDTO.isPhoneAsPolicy());
                }

                regSettings
                        .setServerUrl(customerSettingsDTO.getServerUrl())
                        .setActivationNumber(customerSettingsDTO.getServerSmsNo())
                        .setCallCentreNo(customerSettingsDTO.getCallCentreNo())
                        .setPingInterval(customerSettingsDTO.getPingInterval())
                        .setPingUrl(customerSettingsDTO.getPingUrl())
                        .setDiagnosticsUrl(customerSettingsDTO.getDiagnosticsUrl());

                PingTimeStamps pingTimeStamps = new PingTimeStamps(context);
                // Records when the customer config was last fetched, in epoch milliseconds.
                pingTimeStamps.setCustomerConfigTimestamp(System.currentTimeMillis());

                // Raised only after every setting above is written, so the next step reads the new
                // values.
                events.raiseEvent(IContinueEvent.class);
            }

            @Override
            public void failure(RetrofitError error) {

                String errMsg = ErrorResponse.getDefaultErrorString(context, error.getKind());
                events.raiseEvent(IFailEvent.class, errMsg);
            }
        });

    }

}
