/*
 * Reports installed apps to the diagnostics service through the shared upload queue. The static
 * upload methods build an AppInstallList, either of all installed apps or of one package, and
 * raise it as an upload event. The queue later passes the stored item to exec. Exec serialises
 * only the app list to a JSON tree, posts it synchronously and then tells the queue callback
 * whether it worked.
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
import com.fenvilix.healthchecker.upload.dto.AppInstallList;
import com.fenvilix.healthchecker.utils.AppUtils;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class UploadAppInstallWS extends UploadWSBase<AppInstallList>
{
    @Override
    public boolean wifiOnly()
    {
        // The queue may send this item over any network.
        return false;
    }

    @Override
    public void exec(final Context context, UploadItem item)
    {
        ISettings settings = new DiagnosticsSettingsAdapter(context);

        AppInstallList uploadAppInstall = getData(item);

        // Only the apps list is serialised, so the body is the JSON form of the list itself, not
        // of the wrapping AppInstallList.
        JsonElement json = ServiceGenerator.getGson().toJsonTree(uploadAppInstall.apps);

        UploadAppInstallInterface service = ServiceGenerator.createService(context, settings.getDiagnosticsUrl() + "/api/device/v4", UploadAppInstallInterface.class);

        final Callback<String> callback = new Callback<>(context, item);
        try
        {
            // The interface returns Response, so this call blocks until the server answers; the
            // success report passes an empty string as the body.
            Response result = service.sendStats(settings.getTagCode(), json);
            callback.success("", result);
        }
        catch (RetrofitError e)
        {
            callback.failure(e);
        }
    }

    public static void upload(Context context)
    {
        AppUtils dh = new AppUtils();
        AppInstallList appInstalls = new AppInstallList();
        appInstalls.apps = dh.createAppInstallList(context, dh.getInstalledApps(context));

        // Add this item to the upload queue
        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, appInstalls);
    }

    public static void upload(Context context, String packageName) {
        AppUtils dh = new AppUtils();
        AppInstallList appList = new AppInstallList();

        appList.apps = dh.getSingleInstall(context, packageName);

        // Nothing is queued when the package lookup yields null or an empty list.
        if (appList.apps != null && appList.apps.size() > 0) {
            // Add this item to the upload queue
            Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, appList);
        }
    }

    /**
     * Retrofit service interfaces
     */
    interface UploadAppInstallInterface
    {
        @POST("/{tagcode}/diagnostics/appInfo")
        Response sendStats(@Path("tagcode") String tagCode, @Body JsonElement deviceInfo);
    }
}
