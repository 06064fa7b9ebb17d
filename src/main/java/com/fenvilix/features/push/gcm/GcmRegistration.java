/*
 * Registers the device with Google Cloud Messaging and queues the resulting token for upload when
 * it differs from the stored C2DM token. register checks Play Services on the calling thread, then
 * runs the blocking GCM registration with retries on an AsyncTask. A changed token is raised as an
 * IUploadEvent carrying a PushTokenDto. The upload service stores that token as the C2DM token
 * after a successful PUT, and the next register call compares against it.
 */
package com.fenvilix.features.push.gcm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvilix.R;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.push.retrofit.dto.PushTokenDto;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.io.IOException;

public class GcmRegistration {

    static final String TAG = GcmRegistration.class.getName();
    private GoogleCloudMessaging gcm;
    private Context context;
    private ISettings settings;
    /**
     * Written from the background task with the token from the latest successful registration.
     */
    private String token;

    public GcmRegistration(Context context) {
        this.context = context;
        this.gcm = GoogleCloudMessaging.getInstance(this.context);
        this.settings = new SettingsAdapter(context);
    }

    public void register() {

        // Read before the task starts. The upload callback saves the token here after a successful
        // PUT, so a token whose upload did not succeed still differs and is raised again next
        // time.
        final String oldToken = this.settings.getC2dmToken();

        if (isPlayServicesAvailable()) {

            // run this async cause we will block on the call to register
            new AsyncTask<Void,Void,Void>() {
                @Override
                protected Void doInBackground(Void... params) {

                    final int max_attempts = 5;
                    long interval_ms = 1000;

                    // Allows up to five attempts; after an IOException it sleeps 1000, 2000, 4000
                    // and then 8000 ms between attempts, 15 seconds in all, and the fifth failure
                    // only prints the stack trace.
                    for(int i=0; i < max_attempts; i++) {
                        try {

                            // The primary sender id is joined to any extra ids with a comma, so A
                            // plus B,C gives A,B,C; the string is rebuilt on every attempt.
                            String senderIds = GcmRegistration.this.settings.getGCMSenderId();
                            if(!TextUtils.isEmpty(GcmRegistration.this.settings.getOtherGCMSenderIds())) {
                                senderIds = senderIds + "," + GcmRegistration.this.settings.getOtherGCMSenderIds();
                            }

                            Log.d(TAG, "Senders: " + senderIds);

                            GcmRegistration.this.token = GcmRegistration.this.gcm.register(senderIds);
                            // An unchanged token needs no upload, so the loop stops without
                            // raising an event.
                            if (!(GcmRegistration.this.token.compareTo(oldToken) == 0)) {

                                PushTokenDto dto = new PushTokenDto(GcmRegistration.this.token);

                                Hub.getInstance(GcmRegistration.this.context).events().raiseEvent(IUploadEvent.class, dto);

                            } else {
                                Log.d(TAG, "No change in token. Cancelling NotificationManager");
                                break;
                            }

                            // success
                            break;

                        } catch (IOException ex) {
                            // on failure, wait a little bit and try again

                            if (i != max_attempts - 1) {
                                sleepBeforeRetry(interval_ms);
                                interval_ms = interval_ms * 2;
                                continue;
                            }

                            ex.printStackTrace();
                            break;
                        }
                    }
                    return null;
                }
            }.execute(null, null, null);
        }
    }

    /**
     * An interrupt cuts the wait short and is reported to analytics; the caller then goes straight
     * on to the next attempt.
     */
    private void sleepBeforeRetry(long interval_ms) {
        try {
            Thread.sleep(interval_ms);
        } catch (InterruptedException e) {
            AnalyticsTracker.sendException(context, "GCM REGISTRATION EXCEPTION", settings.getTagCode(), e);
        }
    }

    private boolean isPlayServicesAvailable() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // If Google Play services is available
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;

        } else {
            // if google play services didn't connect
            return handlePlayServicesResult(resultCode);
        }
    }

    /**
     * Decides whether registration goes ahead when the availability check did not return SUCCESS.
     * An outdated Play Services version still returns true, a missing or disabled service shows a
     * toast and returns false, and any other code is reported and logged before returning false.
     */
    boolean handlePlayServicesResult(int resultCode){
        switch (resultCode){
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_DISABLED:
                final String message = this.context.getString(R.string.common__playservice_needs_update);
                // post the toast to the main thread
                Handler handler = new Handler(Looper.getMainLooper());
                // Posting through a main-looper Handler shows the toast on the main thread,
                // whichever thread called this method.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GcmRegistration.this.context, message, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                // it's fine. return true
                return true;
            default:
                String errorMsg = "Unable to connect to Google Play Services. Result code = " + resultCode;
                AnalyticsTracker.sendException(this.context, "GCM REGISTRATION EXCEPTION", settings.getTagCode(), new Exception(errorMsg));
                Log.e(TAG, errorMsg);
                break;
        }

        return false;
    }

}
