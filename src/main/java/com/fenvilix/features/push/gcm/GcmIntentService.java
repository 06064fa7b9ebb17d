/*
 * Runs on the service's worker thread for each push intent that GcmReceiver starts under a wake
 * lock. It sorts the intent by GCM message type and either reports an error or hands the extras to
 * the hub as an IPushEvent. Every path, including empty extras or an unrecognised type, ends by
 * releasing the receiver's wake lock.
 */
package com.fenvilix.features.push.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.event.IPushEvent;

public class GcmIntentService extends IntentService {

    public static final String TAG = GcmIntentService.class.getName();

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                logError("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                logError("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Only ordinary messages reach subscribers, and the whole extras Bundle is passed
                // on unchanged as the event payload.
                raisePushEvent(extras);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmReceiver.completeWakefulIntent(intent);
    }

    private void raisePushEvent(Bundle bundle) {
        Log.i(TAG, "raising push received event");

        Hub.getInstance(getApplicationContext())
                .events()
                .raiseEvent(IPushEvent.class, bundle);
    }

    /**
     * Reports the failure to analytics under the device's tag code, wrapping the text in a new
     * Exception, and also writes it to logcat.
     */
    private void logError(String message) {

        ISettings settings = new SettingsAdapter(getApplicationContext());
        AnalyticsTracker.sendException(getApplicationContext(), "Error receiving push", settings.getTagCode(), new Exception(message));

        Log.e(TAG, message);
    }

}
