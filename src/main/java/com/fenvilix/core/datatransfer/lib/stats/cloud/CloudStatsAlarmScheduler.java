package com.fenvilix.core.datatransfer.lib.stats.cloud;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

public class CloudStatsAlarmScheduler extends ContextWrapper {
    AlarmManager alarmManager;
    public CloudStatsAlarmScheduler(Context base) {
        super(base);
        alarmManager = (AlarmManager) base.getSystemService(ALARM_SERVICE);
    }

    /**
     * Implicit broadcast action. This intent and request code 10444 together identify the alarm's
     * PendingIntent.
     */
    public static final Intent UPLOAD_CLOUD_STATS_INTENT = new Intent("com.fenvilix.core.datatransfer.UPLOAD_CLOUD_STATS");



    public void scheduleUploads() {
        // Skips when a matching PendingIntent already exists, so repeated calls don't reset the
        // alarm. The first trigger is now, then roughly every 12 hours; it is inexact, so the
        // system may shift it.
        if (isScheduled()) {
            return;
        }

        //Every 12 hours send latest cloud stats to ctx backend
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                AlarmManager.INTERVAL_HALF_DAY,
                getUploadPendingIntent());

    }

    public void cancelUploads() {
        PendingIntent pendingIntent = getUploadPendingIntent();
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating, so this only probes. Request code and
     * intent must match getUploadPendingIntent.
     */
    private boolean isScheduled() {
        return PendingIntent.getBroadcast(this, 10444,
                UPLOAD_CLOUD_STATS_INTENT,
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    public PendingIntent getUploadPendingIntent(){
        return PendingIntent.getBroadcast( this, 10444,
                UPLOAD_CLOUD_STATS_INTENT,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
