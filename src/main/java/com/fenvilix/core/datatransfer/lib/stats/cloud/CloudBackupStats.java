package com.fenvilix.core.datatransfer.lib.stats.cloud;

import android.content.Context;

/**
 * Cloud stats are uploaded while backup is on: the 12-hourly upload alarm is scheduled when
 * backup is on and cancelled when it is off.
 */
public class CloudBackupStats {

    private CloudStatsAlarmScheduler scheduler;

    public CloudBackupStats(Context context) {
        scheduler = new CloudStatsAlarmScheduler(context.getApplicationContext());
    }

    public void backupOn() {
        scheduler.scheduleUploads();
    }

    public void backupOff() {
        scheduler.cancelUploads();
        // also drops the PendingIntent, which scheduleUploads takes as "already scheduled"
        scheduler.getUploadPendingIntent().cancel();
    }
}
