/*
 * Resends the device details so the server gets the current phone number, using only stored
 * registration state. The tag code and nickname come from RegSettings. RegisterUtils builds a new
 * DTO from the nickname, which is given that tag code and sent with a PUT. On success the stored
 * DTO is updated, or stored if none exists, the DTO's phone number is saved to RegSettings and the
 * phone-updated event is raised. Failure raises the fail event with a default message.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdatePhoneNumber implements Events.IBackgroundEvent, IEvent {

    private final Events events;
    private Context context;

    public UpdatePhoneNumber(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context c) {

        context = c.getApplicationContext();
        RegSettings regSettings = new RegSettings(context);
        // No emptiness check is made here; the request goes out with whatever tag code is stored.
        final String tagcode = regSettings.getTagCode();
        // create an updated version of the device dto to update
        final DeviceDTO updatedDeviceDTO = RegisterUtils.createDto(context, regSettings.getDeviceNickName());
        updatedDeviceDTO.setTagCode(tagcode);
        UpdateDeviceService updateDeviceService = new UpdateDeviceService(context);
        updateDeviceService.put(tagcode, updatedDeviceDTO, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

                // Same store-or-update step as in UpdateDevice, so a stored copy exists after
                // success.
                if (!RegisterUtils.updateStoredDto(context, updatedDeviceDTO)) {
                    // no stored device dto, so store this one
                    RegisterUtils.storeDto(context, updatedDeviceDTO);
                }
                // A RegSettings obtained through RegSettings.get, separate from the one built in
                // onEvent.
                RegSettings regSettings = RegSettings.get(context);
                regSettings.setDevicePhoneNo(updatedDeviceDTO.getPhoneNumber());
                events.raiseEvent(IPhoneNoUpdatedEvent.class);
            }

            @Override
            public void failure(RetrofitError error) {
                String errMsg = ErrorResponse.getDefaultErrorString(context, error.getKind());
                events.raiseEvent(IFailEvent.class, errMsg);
            }
        });
    }

    /**
     * Raised only after the stored DTO and the phone number are saved.
     */
    public interface IPhoneNoUpdatedEvent extends IEvent{
    }
}
