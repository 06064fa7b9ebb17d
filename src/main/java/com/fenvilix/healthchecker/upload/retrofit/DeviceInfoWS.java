/*
 * Uploads collected device information to the diagnostics service through the shared upload queue.
 * The static upload method collects a DeviceInfo and raises it as an upload event. The queue later
 * hands the stored item to exec, which rebuilds the payload with getData, posts it asynchronously
 * to the tag-code config endpoint and reports the outcome to a queue callback bound to that item.
 * A phone number returned by the server is stored in the diagnostics settings before the queue is
 * told the upload succeeded.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.device.DeviceInfoCollector;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.DeviceInfo;
import com.fenvilix.healthchecker.upload.dto.PhoneNumber;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class DeviceInfoWS extends UploadWSBase<DeviceInfo>
{
    @Override
    public boolean wifiOnly()
    {
        // Returning false lets the queue send this item over any network, not only Wi-Fi.
        return false;
    }

    @Override
    public void exec(final Context context, UploadItem item)
    {
        ISettings settings = new SettingsAdapter(context);
        DeviceInfo deviceInfo = getData(item);

        // The base is the configured diagnostics URL plus "/api/device/v4"; the interface path
        // then adds the tag code and "/diagnostics/config".
        UploadDeviceInfoInterface service = ServiceGenerator.createService(context, settings.getDiagnosticsUrl() + "/api/device/v4", UploadDeviceInfoInterface.class);

        final Callback<PhoneNumber> callback = new Callback<>(context, item);
        try
        {
            // The request is asynchronous, so exec returns before the server answers and the
            // anonymous callback runs later.
            service.sendStats(settings.getTagCode(), deviceInfo, new retrofit.Callback<PhoneNumber>() {
                    @Override
                    public void success(PhoneNumber phoneNumber, Response response) {
                        // Saving first stores the number before the queue sees the success; a null
                        // body skips the save but still counts as success.
                        saveDevicePhoneNumber(phoneNumber, response);
                        callback.success(phoneNumber, response);
                    }

                    public void saveDevicePhoneNumber(PhoneNumber phoneNumber, Response response) {
                        if (phoneNumber != null) {
                            new DiagnosticsSettingsAdapter(context).setDevicePhoneNumber(phoneNumber.number);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures here are logged and passed on to the queue callback.
                        Log.d("CONFIG", String.valueOf(error.getMessage()));
                        callback.failure(error);
                    }
                }
            );
        }
        catch (RetrofitError e)
        {
            // Handles errors raised while issuing the call itself, before any asynchronous
            // callback runs.
            callback.failure(e);
        }
    }

    public static void upload(Context context)
    {
        upload(context, new DeviceInfoCollector(context).collect());
    }

    private static void upload(Context context, DeviceInfo deviceInfo)
    {
        // Add this item to the upload queue
        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, deviceInfo);
    }

    /**
     * Retrofit service interfaces
     */
    interface UploadDeviceInfoInterface
    {
        @POST("/{tagcode}/diagnostics/config")
        void sendStats(
                @Path("tagcode") String tagCode,
                @Body DeviceInfo deviceInfo,
                retrofit.Callback<PhoneNumber> cb);
    }
}
