/*
 * Registers a new device with the server under the given name and stores what comes back.
 * RegisterUtils builds the request body from the context and the name. On success the returned tag
 * code is copied into that same DTO before it is stored, and the marketing name goes to the hub
 * settings. The returned access key and secret go to KeysAdapter, and then the created event is
 * raised. Failure raises the fail event with a default message for the error kind.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateDevice implements Events.IBackgroundEvent, ITypeEvent<String> {

    final Events events;

    Context context;

    public CreateDevice(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context c, String deviceName) {
        this.context = c.getApplicationContext();
        // Final so the callback can fill in the tag code on this same object, which keeps the
        // stored copy in line with what was sent.
        final DeviceDTO device = RegisterUtils.createDto(context, deviceName);
        CreateDeviceService createDeviceService = new CreateDeviceService(this.context);
        createDeviceService.post(device, new Callback<DeviceAccessDTO>() {
            @Override
            public void success(DeviceAccessDTO deviceDTO, Response response) {

                device.setTagCode(deviceDTO.getTagCode());
                Hub.getSettings(context).setMarketingName(deviceDTO.getMarketingName());
                // Stored only after the tag code is set, so the saved DTO carries it.
                RegisterUtils.storeDto(context, device);

                KeysAdapter keysAdapter = new KeysAdapter(context);
                // The access token's key and secret are kept through KeysAdapter before the
                // created event, so handlers of that event find them already stored.
                keysAdapter.setDeviceKey(deviceDTO.getAccessTokenDTO().getKey());
                keysAdapter.setDeviceSecret(deviceDTO.getAccessTokenDTO().getSecret());

                events.raiseEvent(IDeviceCreatedEvent.class);
            }

            @Override
            public void failure(RetrofitError error) {

                String errMsg = ErrorResponse.getDefaultErrorString(context, error.getKind());
                events.raiseEvent(IFailEvent.class, errMsg);
            }
        });
    }

    /**
     * Marker event with no payload; listeners read the results from settings and keys.
     */
    public interface IDeviceCreatedEvent extends IEvent{
    }

}
