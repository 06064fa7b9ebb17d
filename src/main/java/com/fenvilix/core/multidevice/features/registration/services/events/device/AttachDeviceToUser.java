/*
 * Links this device to the user's email on the server, and does so only once. If the registration
 * settings already mark the device user as set, it reports the attached event at once without a
 * request. Otherwise it posts the stored email under the device tag code and marks the user as set
 * on success. A 301 error is treated as already attached and handled the same way as success, so
 * both paths end in the same attached event. Any other error raises the fail event with a default
 * message.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.core.v5.SetDeviceUserService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AttachDeviceToUser implements Events.IBackgroundEvent, IEvent {

    private final Events events;
    private Context context;

    public AttachDeviceToUser(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context c) {

        this.context = c.getApplicationContext();

        final RegSettings settings = new RegSettings(this.context);

        // This flag is set by an earlier success or 301 reply, so repeat runs skip the network
        // call.
        if (settings.isDeviceUserSet()) {
            events.raiseEvent(IDeviceAttachedToUserEvent.class);
        } else {
            String email = settings.getEmail();
            SetDeviceUserDTO dto = new SetDeviceUserDTO();
            dto.setEmail(email);

            SetDeviceUserService service = new SetDeviceUserService(this.context);

            // The request is keyed by the tag code read from the hub settings, not from
            // RegSettings.
            service.post(Hub.getSettings(this.context).getTagCode(), dto, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    settings.setDeviceUserSet(true);
                    events.raiseEvent(IDeviceAttachedToUserEvent.class);
                }

                @Override
                public void failure(RetrofitError error) {

                    // 301 - treated as already attached, continue
                    if (ErrorResponse.getErrorCodeOrMsg(error).equalsIgnoreCase("301")) {
                        settings.setDeviceUserSet(true);
                        events.raiseEvent(IDeviceAttachedToUserEvent.class);
                    } else {
                        String errMsg = ErrorResponse.getDefaultErrorString(context, error.getKind());
                        events.raiseEvent(IFailEvent.class, errMsg);
                    }

                }
            });
        }
    }

    /**
     * Raised with no payload, whether the server accepted the link or reported it already present.
     */
    public interface IDeviceAttachedToUserEvent extends IEvent {
    }

}
