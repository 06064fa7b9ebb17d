/*
 * Starts every cloud sync through CloudSyncService.startAllSync when a broadcast arrives, unless
 * it is a Wi-Fi network-state change whose network is not connected. scheduleRetry arms a one-shot
 * wakeup alarm that rebroadcasts the scheduled-sync action five minutes later. isScheduled reports
 * whether that alarm's PendingIntent exists. Both helpers match the alarm by request code 10202
 * and the scheduled-sync action, so these must stay identical.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudSyncService;

public class CloudSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(android.content.Context ctx, Intent intent) {
        switch (intent.getAction()) {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // A disconnect returns here without syncing; only a connected state falls through
                // to the sync call.
                if (!networkInfo.isConnected()) return;
                break;
            // This is the action that scheduleRetry puts on its alarm intent.
            case "com.fenvilix.SCHEDULED_SYNC_ACTION":
                Log.d("CLOUD_UPLOAD_RECEIVER", "SCHEDULED - RUN");
                break;
            // Any other action also reaches the sync call.
            default:
                break;
        }
        CloudSyncService.startAllSync(ctx);
    }

    public static synchronized boolean scheduleRetry(Context context) {
        final long RETRY = 300000; // 5 minutes
        Log.d("CLOUD_UPLOAD_RECEIVER", "SCHEDULED - RETRY");
        long runAt = System.currentTimeMillis() + RETRY;
        final String ACTION = "com.fenvilix.SCHEDULED_SYNC_ACTION";
        Intent intent = new Intent("com.fenvilix.CLOUD_SYNC");
        // setAction replaces the action given to the constructor, so the alarm broadcasts the
        // scheduled-sync action that onReceive and isScheduled match on.
        intent.setAction(ACTION);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // With the same request code and FLAG_UPDATE_CURRENT, a repeat call reuses the same
        // PendingIntent, so AlarmManager replaces the earlier alarm instead of adding a second.
        // The method returns true on every path.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, runAt, PendingIntent.getBroadcast(context, 10202, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return true;
    }

    public static boolean isScheduled(Context ctx) {
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent, so
        // this only tests for an existing one.
        return PendingIntent.getBroadcast(ctx, 10202, new Intent("com.fenvilix.SCHEDULED_SYNC_ACTION"), PendingIntent.FLAG_NO_CREATE) != null;
    }
}
