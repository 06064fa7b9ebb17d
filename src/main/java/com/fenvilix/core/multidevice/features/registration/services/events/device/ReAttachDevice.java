/*
 * Reconnects an existing server-side device record to this install. Given a Device with a tag
 * code, it requests a fresh access token for that tag code and stores the token's key and secret
 * along with the tag code. When the device carries a URL password, that password is kept in shared
 * preferences. It then raises the reattached event carrying the same Device. A failed request
 * raises the fail event with a default message. A Device with an empty tag code causes no request
 * and no event.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.retrofit.ErrorResponse;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.v5.RequestDeviceTokenService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReAttachDevice implements Events.IBackgroundEvent, ITypeEvent<Device> {

    final Events events;
    Context context;

    public ReAttachDevice(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context c, Device myDevice) {

        this.context = c.getApplicationContext();

        final String tagcode = myDevice.tagCode;
        // With a null or empty tag code the method returns without raising anything, so the caller
        // gets neither the reattached nor the fail event.
        if (!TextUtils.isEmpty(tagcode)) {
            final ISettings settings = Hub.getSettings(this.context);

            RequestDeviceTokenService requestDeviceTokenService = new RequestDeviceTokenService(this.context);
            requestDeviceTokenService.get(tagcode, new Callback<AccessTokenDTO>() {
                @Override
                public void success(AccessTokenDTO accessTokenDTO, Response response) {

                    KeysAdapter keysAdapter = new KeysAdapter(context);
                    keysAdapter.setDeviceKey(accessTokenDTO.getKey());
                    keysAdapter.setDeviceSecret(accessTokenDTO.getSecret());
                    // The tag code is saved only after the token arrives, so a failed request
                    // leaves the earlier tag code in settings.
                    settings.setTagCode(tagcode);

                    // keep the url password stored with the device
                    if (myDevice.getData() != null && !TextUtils.isEmpty(myDevice.getData().getUrlPassword())) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        String urlPassword = myDevice.getData().getUrlPassword();
                        edit.putString("urlPassword", urlPassword);
                        // apply writes to disk asynchronously, but the new value is visible at
                        // once to other readers of the same preferences.
                        edit.apply();
                    }

                    // The Device is passed on so the next step has it without reloading.
                    events.raiseEvent(IDeviceReAttachedEvent.class, myDevice);
                }

                @Override
                public void failure(RetrofitError error) {

                    String errMsg = ErrorResponse.getDefaultErrorString(context, error.getKind());
                    events.raiseEvent(IFailEvent.class, errMsg);
                }
            });
        }
    }

    /**
     * Typed event whose payload is the reattached Device.
     */
    public interface IDeviceReAttachedEvent extends ITypeEvent<Device> {
    }

}
