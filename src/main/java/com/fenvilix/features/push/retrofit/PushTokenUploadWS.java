/*
 * Sends a queued push token to the server as a PUT on the device resource keyed by the tag code,
 * using a service built with the device's keys. Once the call succeeds, it saves the token locally
 * as the C2DM token. It reports false from wifiOnly.
 */
package com.fenvilix.features.push.retrofit;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.features.push.retrofit.dto.PushTokenDto;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PUT;
import retrofit.http.Path;

public class PushTokenUploadWS extends UploadWSBase<PushTokenDto> {

    @Override
    public void exec(Context context, UploadItem item) {

        PushTokenDto dto = getData(item);

        PutSettingsInterface service = ServiceGenerator.createService(context, new DeviceKeys(context), PutSettingsInterface.class);

        SettingsAdapter settings = new SettingsAdapter(context);
        // The callback captures the token from the dto now, so the value it later saves is exactly
        // what this request sent.
        service.putSettings(settings.getTagCode(), dto, new PushTokenCallBack(dto.getPushToken(), context, item));

    }

    @Override
    public boolean wifiOnly() {
        return false;
    }

    public interface PutSettingsInterface {
        @PUT("/api/v5/device/{tagCode}")
        void putSettings(
                @Path("tagCode") String tagCode,
                @Body PushTokenDto pushSettingsDto,
                Callback<PushTokenDto> callback);
    }

    public class PushTokenCallBack extends Callback<PushTokenDto> {

        String token;
        public PushTokenCallBack(String token, Context context, UploadItem item) {
            super(context, item);
            this.token = token;
        }

        @Override
        public void success(PushTokenDto response, Response response2) {
            // The base callback's success handling runs first. Saving the token only on success is
            // what lets GcmRegistration skip the upload for an unchanged token.
            super.success(response, response2);

            // remember the token that was uploaded
            SettingsAdapter settings = new SettingsAdapter(context);
            settings.setC2dmToken(this.token);
        }
    }
}
