/*
 * Fetches the device settings for the stored tag code in the background and hands the returned
 * ConfigDTO to ConfigParser. The outcome is then reported on the main thread to a handler. Unlike
 * the other tasks, execute may be called with no argument, and then no callback is made.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.v5.GetDeviceSettingsService;

import retrofit.RetrofitError;

public class GetConfigTask extends AsyncTask<ITaskHandler, Void, Boolean> {

    Context context;
    ISettings settings;
    GetDeviceSettingsService deviceSettingsService;
    ITaskHandler handler = null;

    public GetConfigTask(Context context) {
        this.context = context;
        this.settings = new SettingsAdapter(context);
        this.deviceSettingsService = new GetDeviceSettingsService(context);
    }

    @Override
    protected Boolean doInBackground(ITaskHandler... params) {
        // Starts true, and only a RetrofitError from the fetch or parse sets it to false;
        // exceptions of other types are not caught here.
        boolean success = true;
        if (params.length > 0) {
            handler = params[0];
        }
        try {
            ConfigDTO config = deviceSettingsService.get(settings.getTagCode());
            ConfigParser parser = new ConfigParser(context);
            parser.parse(config);
        } catch (RetrofitError re) {
            re.printStackTrace();
            success = false;
        }

        return success;
    }

    public void onPostExecute (Boolean result){
        // Null when execute was called without a handler, so the result is dropped.
        if (handler != null) {
            if (result) {
                handler.succeed();
            } else {
                handler.fail();
            }
        }
    }

}
