/*
 * Pushes a fresh device description to the server for an existing device, keeping the name and
 * phone number from the given DTO. RegisterUtils builds a new DTO from the context and name. The
 * phone number is copied in only when it is non-empty, the tag code always, and the DTO is sent
 * with a PUT under that tag code. On success the stored DTO is updated, or stored if none existed,
 * the phone number goes to RegSettings and the updated event is raised. On failure the fail event
 * carries a default message.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateDevice implements Events.IBackgroundEvent, ITypeEvent<DeviceDTO> {

    private final Events events;
    private Context context;

    public UpdateDevice(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context c, DeviceDTO deviceDTO) {

        // A DTO with a null or empty tag code is ignored: no request is sent and no event is
        // raised.
        if (!TextUtils.isEmpty(deviceDTO.getTagCode())) {
            final String tagcode = deviceDTO.getTagCode();
            context = c.getApplicationContext();

            String deviceName = deviceDTO.getName();
            // Starts empty so that a missing phone number never overwrites whatever createDto
            // filled in.
            String devicePhoneNumber = "";
            if (!TextUtils.isEmpty(deviceDTO.getPhoneNumber())) {
                devicePhoneNumber = deviceDTO.getPhoneNumber();
            }

            // create an updated version of the device dto to update
            final DeviceDTO updatedDeviceDTO = RegisterUtils.createDto(context, deviceName);
            if (!TextUtils.isEmpty(devicePhoneNumber)) {
                updatedDeviceDTO.setPhoneNumber(devicePhoneNumber);
            }
            updatedDeviceDTO.setTagCode(tagcode);

            UpdateDeviceService updateDeviceService = new UpdateDeviceService(context);
            updateDeviceService.put(tagcode, updatedDeviceDTO, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {

                    // updateStoredDto returns false when no DTO was stored yet, and storeDto then
                    // saves this one, so after success the stored copy is the one just sent.
                    if (!RegisterUtils.updateStoredDto(context, updatedDeviceDTO)) {
                        // no stored device dto, so store this one
                        RegisterUtils.storeDto(context, updatedDeviceDTO);
                    }

                    RegSettings regSettings = RegSettings.get(context);
                    // Taken from the sent DTO, so it is either the caller's number or the one
                    // createDto put there.
                    regSettings.setDevicePhoneNo(updatedDeviceDTO.getPhoneNumber());
                    events.raiseEvent(IDeviceUpdatedEvent.class);
                }

                @Override
                public void failure(RetrofitError error) {
                    String errMsg = ErrorResponse.getDefaultErrorString(context, error.getKind());
                    events.raiseEvent(IFailEvent.class, errMsg);
                }
            });
        }
    }

    public interface IDeviceUpdatedEvent extends IEvent{
    }
}
