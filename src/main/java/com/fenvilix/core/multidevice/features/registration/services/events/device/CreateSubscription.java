/*
 * Creates the subscription for this device and finishes activation from the reply. onEvent builds
 * a request from the hub settings (brand, device type, and the auth code when one is set) and
 * posts it under the device tag code. On success it saves the subscription id, level, expiry and a
 * timestamp, hands the returned config to ConfigParser, copies the customer settings and starts
 * the URL password service. The parser's handler decides whether activation and the success event
 * follow, or the fail event. Error codes 301 and 302 clear the stored auth code and raise the
 * exceeded or expired event; anything else raises the fail event.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.core.multidevice.features.registration.services.UrlPasswordIntentService;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.CreateSubscriptionDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionSettingsDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.CreateSubscriptionService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateSubscription implements Events.IBackgroundEvent, IEvent {

    private Context context;
    final Events events;

    public CreateSubscription(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context c) {

        this.context = c.getApplicationContext();
        final ISettings settings = Hub.getSettings(this.context);

        CreateSubscriptionDTO createSubscriptionDTO = new CreateSubscriptionDTO();
        createSubscriptionDTO.setCustomer(settings.getBrandId());
        createSubscriptionDTO.setProductCode(settings.getDeviceType());
        // setAuthCode is not called for a null or empty auth code, so the request carries none.
        if (!TextUtils.isEmpty(settings.getAuthCode())) {
            createSubscriptionDTO.setAuthCode(settings.getAuthCode());
        }


        CreateSubscriptionService service = new CreateSubscriptionService(this.context);
        service.post(settings.getTagCode(), createSubscriptionDTO, new Callback<SubscriptionSettingsDTO>() {
            @Override
            public void success(SubscriptionSettingsDTO subSettingsDTO, Response response) {

                settings.setSubscriptionId(subSettingsDTO.getSubscriptionDTO().getSubscriptionId());
                settings.setSubscriptionLevel(subSettingsDTO.getSubscriptionDTO().getLevel());
                // Expiry may be null, in which case the stored expiry keeps its earlier value;
                // getTime gives epoch milliseconds.
                if (subSettingsDTO.getSubscriptionDTO().getExpiry() != null) {
                    settings.setSubscriptionExpiry(subSettingsDTO.getSubscriptionDTO().getExpiry().getTime());
                }
                PingTimeStamps pingTimeStamps = new PingTimeStamps(context);
                pingTimeStamps.setSubscriptionTime(System.currentTimeMillis());

                ConfigDTO configDTO = subSettingsDTO.getConfigDTO();

                // parse config wait for callback
                ConfigParser configParser = new ConfigParser(context);
                // Activation and the success event come only from succeed; fail reports a generic
                // error message instead.
                configParser.parse(configDTO, new ITaskHandler() {
                    @Override
                    public void succeed() {
                        // update settings
                        Hub.getSettings(context).setActivated(true);
                        // raise event
                        Hub.getInstance(context).events().raiseEvent(IActivationEvent.class);
                        // Two separate raises: app-wide activation goes through the hub instance's
                        // events, and this step's own success goes through the events passed in.
                        events.raiseEvent(ISubscriptionSuccessEvent.class);
                    }

                    @Override
                    public void fail() {
                        // UNEXPECTED is used because a parser failure has no network error kind to
                        // report.
                        String errMsg = ErrorResponse.getDefaultErrorString(context, RetrofitError.Kind.UNEXPECTED);
                        events.raiseEvent(IFailEvent.class, errMsg);
                    }
                });

                // These run regardless of which handler method the parser calls, so the customer
                // settings and the URL password request happen even when config parsing fails.
                CustomerSettingsDTO customerDto = subSettingsDTO.getCustomerDto();
                readCustomerSettings(customerDto);
                readUrlPassword();
            }

            @Override
            public void failure(RetrofitError error) {

                String errCode = ErrorResponse.getErrorCodeOrMsg(error);
                if (errCode.equalsIgnoreCase("301")) {

                    // Clearing the auth code means the next attempt sends none unless a new one is
                    // stored first; the same is done for 302.
                    Hub.getSettings(context).setAuthCode("");
                    events.raiseEvent(ISubscriptionExceededEvent.class);

                } else if (errCode.equalsIgnoreCase("302")) {

                    Hub.getSettings(context).setAuthCode("");
                    events.raiseEvent(ISubscriptionExpiredEvent.class);

                } else {

                    String errMsg = ErrorResponse.getDefaultErrorString(context, error.getKind());
                    events.raiseEvent(IFailEvent.class, errMsg);
                }
            }
        });
    }

    /**
     * Copies the server, ping, SMS, call-centre and diagnostics details from the reply's customer
     * block into the hub settings and stamps the customer-config time. These are the same fields
     * GetCustomerSettings writes to RegSettings.
     */
    private void readCustomerSettings(CustomerSettingsDTO customerDto) {

        ISettings settings = Hub.getSettings(context);
        settings.setServerUrl(customerDto.getServerUrl())
                .setPingUrl(customerDto.getPingUrl())
                .setPingInterval(customerDto.getPingInterval())
                .setActivationNumber(customerDto.getServerSmsNo())
                .setCallCentreNo(customerDto.getCallCentreNo())
                .setDiagnosticsUrl(customerDto.getDiagnosticsUrl());

        final PingTimeStamps pingTimeStamps = new PingTimeStamps(context);
        pingTimeStamps.setCustomerConfigTimestamp(System.currentTimeMillis());
    }

    private void readUrlPassword() {

        Intent urlPasswordIntent = new Intent(context, UrlPasswordIntentService.class);
        // Only starts the service; nothing here waits for or checks its result.
        context.getApplicationContext().startService(urlPasswordIntent);
    }

    /**
     * Raised after config parsing succeeded and the device was marked activated.
     */
    public interface ISubscriptionSuccessEvent extends IEvent{
    }

    /**
     * Raised for server code 301, after the auth code is cleared.
     */
    public interface ISubscriptionExceededEvent extends IEvent{
    }

    /**
     * Raised for server code 302, after the auth code is cleared.
     */
    public interface ISubscriptionExpiredEvent extends IEvent{
    }
}
