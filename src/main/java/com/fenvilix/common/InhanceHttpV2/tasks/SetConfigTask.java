/*
 * Sends a list of device settings to UpdateDeviceSettingsService under the hub's tag code and
 * reports the outcome to a handler on the main thread. execute takes untyped arguments: index 0
 * must be an ITaskHandler and index 1 a List.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceSettingsService;

import java.util.List;

import retrofit.RetrofitError;

public class SetConfigTask extends AsyncTask<Object, Void, Boolean> {

    Context context;
    UpdateDeviceSettingsService updateService;
    ITaskHandler handler;

    public SetConfigTask(Context context) {
        this.context = context;
        this.updateService = new UpdateDeviceSettingsService(context);
    }

    @Override
    protected Boolean doInBackground(Object... params) {


        if (params.length < 2) {
            // This return comes before handler is set, so no callback fires.
            return false;// bad params
        }

        boolean success = false;
        handler = (ITaskHandler) params[0];
        List settings = (List) params[1];
        try {
            // Only HTTP status exactly 200 counts as success; any other status, 204 included,
            // yields false. A RetrofitError is logged and success stays false.
            success = (updateService.put(Hub.getSettings(context).getTagCode(), settings).getStatus() == 200);
        } catch (RetrofitError re) {
            Log.e("SetConfigTask", re.toString());
        }

        return success;
    }

    public void onPostExecute (Boolean result){
        if (handler != null) {
            if (result) {
                handler.succeed();
            } else {
                handler.fail();
            }
        }
    }

}
