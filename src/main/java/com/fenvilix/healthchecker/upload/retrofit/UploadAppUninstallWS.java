/*
 * Reports an app uninstall to the diagnostics service through the shared upload queue. The upload
 * method records the package name with the current time as a one-entry list and raises it as an
 * upload event. Exec later receives the stored item and turns the list into a JSON tree with the
 * shared Gson. It then posts the tree synchronously and passes the outcome to the queue callback
 * for that item.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.google.gson.JsonElement;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.AppUnInstallList;

import java.util.ArrayList;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class UploadAppUninstallWS extends UploadWSBase<AppUnInstallList>
{
    @Override
    public boolean wifiOnly()
    {
        // Allowed on any network, not only Wi-Fi.
        return false;
    }

    @Override
    public void exec(final Context context, UploadItem item)
    {
        ISettings settings = new DiagnosticsSettingsAdapter(context);
        AppUnInstallList uploadAppInstall = getData(item);
        // Only the apps list is serialised, so the body is the list itself rather than the
        // AppUnInstallList wrapper.
        JsonElement json = ServiceGenerator.getGson().toJsonTree(uploadAppInstall.apps);

        UploadAppUninstallInterface service = ServiceGenerator.createService(context, settings.getDiagnosticsUrl() + "/api/device/v4", UploadAppUninstallInterface.class);
        final Callback<String> callback = new Callback<>(context, item);
        try
        {
            // The Response return type makes this a blocking call; a RetrofitError from it is
            // reported as a failure below.
            Response result = service.sendStats(settings.getTagCode(), json);
            callback.success("", result);
        }
        catch (RetrofitError e)
        {
            callback.failure(e);
        }
    }

    public static void upload(Context context, String packageName)
    {
        AppUnInstallList appUnInstallList = new AppUnInstallList();
        appUnInstallList.apps = new ArrayList<>();
        // The time stamp is taken when upload runs, not when the queue later sends the item.
        appUnInstallList.apps.add(new AppUnInstallList.AppUnInstall(packageName, new Date()));

        // Add this item to the upload queue
        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, appUnInstallList);
    }

    /**
     * Retrofit service interfaces
     */
    interface UploadAppUninstallInterface
    {
        @POST("/{tagcode}/diagnostics/appUninstalls")
        Response sendStats(@Path("tagcode") String tagCode, @Body JsonElement deviceInfo);
    }
}
