/*
 * Fetches this device's configuration from the server and activates the device from it. The tag
 * code is read from the hub settings up front and passed to the request. On success the config is
 * parsed, the device is marked activated and the app-wide activation event is raised on the hub's
 * own events, followed by the registration config-received event. Failure raises the fail event
 * with a default message for the error kind.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.v5.GetDeviceSettingsService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReadDeviceConfig implements Events.IBackgroundEvent, IEvent {

    private final Events events;
    private Context context;

    public ReadDeviceConfig(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context c) {

        this.context = c.getApplicationContext();

        // Read before the request, so the request uses the value stored when the step started.
        final String tagCode = Hub.getSettings(this.context).getTagCode();

        GetDeviceSettingsService getDeviceSettingsService = new GetDeviceSettingsService(this.context);
        getDeviceSettingsService.get(new Callback<ConfigDTO>() {
            @Override
            public void success(ConfigDTO configDTO, Response response) {

                ConfigParser configParser = new ConfigParser(context);
                // This form of parse takes no completion handler, so activation and the events
                // below follow as soon as the call returns.
                configParser.parse(configDTO);

                Hub.getSettings(context).setActivated(true);
                // raise event
                Hub.getInstance(context).events().raiseEvent(IActivationEvent.class);

                events.raiseEvent(IConfigReceivedEvent.class);
            }

            @Override
            public void failure(RetrofitError error) {

                String errMsg = ErrorResponse.getDefaultErrorString(context, error.getKind());
                events.raiseEvent(IFailEvent.class, errMsg);
            }
        }, tagCode);
    }

    /**
     * Raised with no payload, after the activation event.
     */
    public interface IConfigReceivedEvent extends IEvent{
    }
}
