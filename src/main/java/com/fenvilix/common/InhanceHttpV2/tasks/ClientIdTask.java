/*
 * Checks the stored client id against the server off the main thread and reports the outcome to a
 * handler. doInBackground calls ClientIdService.get with the stored tag code and auth code. On
 * success it moves the stored expiry time one day ahead; on failure it picks a localized error
 * message and, for two error codes, clears the stored auth code. onPostExecute then calls succeed
 * or fail on the handler, which execute must supply as its first argument. getErrorMessage exposes
 * the message after the run.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.ClientIdService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.RetrofitError;

public class ClientIdTask extends AsyncTask<ITaskHandler, Void, Boolean> {
    ITaskHandler handler;
    /**
     * Kept as a field because the public resetExpiryDate checks it again, so that method does
     * nothing unless a run has succeeded.
     */
    boolean success;
    String errorMessage = "";
    /**
     * Expiry format: two-digit month and day, four-digit year, 24-hour time.
     */
    DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    Context context;
    ISettings settings;
    ClientIdService service;

    public ClientIdTask(Context context) {
        this.context = context;
        settings = new SettingsAdapter(context);
        service = new ClientIdService(context);
    }

    @Override
    protected Boolean doInBackground(ITaskHandler... params) {

        handler = params[0];

        try {
            // A RetrofitError returns false at once and skips handleErrorCode, so errorMessage
            // stays empty for network or HTTP failures.
            success = service.get(settings.getTagCode(), settings.getAuthCode());
        } catch (RetrofitError re) {
            Log.e("ClientIdTask", re.toString());
            return false;
        }

        if (success) {
            resetExpiryDate();
        } else {
            handleErrorCode();
        }

        return success;
    }

    /**
     * The value held in today is the current time plus one calendar day, formatted with dateFormat
     * before it is stored.
     */
    public void resetExpiryDate() {
        if (success) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            Date today = cal.getTime();
            settings.setTimeIdExpires(dateFormat.format(today));
        }
    }

    private void handleErrorCode() {
        // Codes 1 and 2 also wipe the stored auth code by setting it to the empty string; any
        // other code only sets the generic message and leaves the auth code as it is.
        switch (service.getErrorCode()) {
            case 1:
                errorMessage = context.getResources().getString(R.string.common__error_invalid_client_id);
                settings.setAuthCode("");
                break;
            case 2:
                errorMessage = context.getResources().getString(R.string.common__error_expired_client_id);
                settings.setAuthCode("");
                break;
            default:
                errorMessage = context.getResources().getString(R.string.common__error_other);
                break;
        }
    }

    /**
     * Runs on the main thread; result is false after a RetrofitError or when the service reported
     * failure.
     */
    public void onPostExecute (Boolean result){
        if (result)
            handler.succeed();
        else
            handler.fail();
    }

    public String getErrorMessage () {
        return errorMessage;
    }

}
