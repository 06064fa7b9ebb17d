/*
 * Starts all uploads through CloudUploadService when its alarm broadcast arrives, and keeps at
 * most one pending 30-minute retry alarm. Every helper identifies that alarm by request code 23323
 * and the "com.fenvilix.CLOUD_UPLOAD" action. Because of this, isPending, cancelPending and
 * cancelUpload all see the alarm that scheduleRetry created. onReceive cancels the PendingIntent
 * before uploading, so a retry requested during or after the uploads can arm a fresh alarm.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudUploadService;

public class CloudUploadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(android.content.Context context, Intent intent) {
        final Context ctx = context;
        Log.d("CLOUD_UPLOAD_RECEIVER", "SCHEDULED - RUN");
        // Without this, the fired alarm's PendingIntent would still exist and scheduleRetry would
        // refuse to set a new one.
        cancelPending(ctx);
        CloudUploadService.startAllUploads(ctx);
    }

    public static synchronized boolean scheduleRetry(Context context) {
        // 1000 * 60 * 30 = 1,800,000 ms.
        final long RETRY = 1000 * 60 * 30; // 30 minutes
        // An existing alarm is left as it is and false is returned, so repeated retries don't keep
        // pushing the run time later.
        if (!isPending(context)) {
            Log.d("CLOUD_UPLOAD_RECEIVER", "SCHEDULED - RETRY");
            long runAt = System.currentTimeMillis() + RETRY;
            Intent intent = new Intent("com.fenvilix.CLOUD_UPLOAD");
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, runAt, PendingIntent.getBroadcast(context, 23323, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels the alarm first, then the PendingIntent itself, so later lookups return null. Does
     * nothing when no alarm is pending.
     */
    public static synchronized void cancelUpload(Context ctx) {
        PendingIntent pendingIntent = getPendingIntent(ctx);
        if (pendingIntent != null) {
            AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(pendingIntent);
            cancelPending(ctx);
        }
    }

    /**
     * After cancel, FLAG_NO_CREATE lookups with the same request code and intent return null.
     */
    public static synchronized void cancelPending(Context ctx) {
        PendingIntent pendingIntent = getPendingIntent(ctx);
        if (pendingIntent != null) {
            pendingIntent.cancel();
        }
    }

    private static boolean isPending(Context ctx) {
        return getPendingIntent(ctx) != null;
    }

    private static PendingIntent getPendingIntent(Context ctx) {
        return PendingIntent.getBroadcast(ctx, 23323, new Intent("com.fenvilix.CLOUD_UPLOAD"), PendingIntent.FLAG_NO_CREATE);
    }
}
