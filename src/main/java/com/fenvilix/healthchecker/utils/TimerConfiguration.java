package com.fenvilix.healthchecker.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.fenvilix.healthchecker.collection.timers.ReadBatteryReceiver;
import com.fenvilix.healthchecker.collection.timers.ReadDataReceiver;
import com.fenvilix.healthchecker.collection.timers.ReadProcessReceiver;
import com.fenvilix.healthchecker.stats.BaseLineReceiver;
import com.fenvilix.healthchecker.upload.UploadSummaryReceiver;

import java.util.Calendar;

/**
 * The alarms of the background collection: battery readings every 15 minutes, data and process
 * readings every hour, the usage summary upload once a day, and the baseline at each midnight
 * (BaseLineReceiver schedules the next one). Starting again replaces the earlier alarms.
 */
public class TimerConfiguration {
    private final Context context;
    private final AlarmManager alarms;

    public TimerConfiguration(Context context) {
        this.context = context.getApplicationContext();
        this.alarms = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    public void startTimers() {
        repeat(ReadBatteryReceiver.class, AlarmManager.INTERVAL_FIFTEEN_MINUTES);
        repeat(ReadDataReceiver.class, AlarmManager.INTERVAL_HOUR);
        repeat(ReadProcessReceiver.class, AlarmManager.INTERVAL_HOUR);
        repeat(UploadSummaryReceiver.class, AlarmManager.INTERVAL_DAY);
        scheduleBaseLineTimer();
    }

    public void stopTimers() {
        alarms.cancel(pending(ReadBatteryReceiver.class, null));
        alarms.cancel(pending(ReadDataReceiver.class, null));
        alarms.cancel(pending(ReadProcessReceiver.class, null));
        alarms.cancel(pending(UploadSummaryReceiver.class, null));
        alarms.cancel(pending(BaseLineReceiver.class, BaseLineReceiver.ACTION_BASELINE));
    }

    /**
     * One baseline at the coming midnight.
     */
    public void scheduleBaseLineTimer() {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        alarms.set(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), pending(BaseLineReceiver.class, BaseLineReceiver.ACTION_BASELINE));
    }

    private void repeat(Class<?> receiver, long interval) {
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, interval, pending(receiver, null));
    }

    private PendingIntent pending(Class<?> receiver, String action) {
        Intent intent = new Intent(context, receiver).setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(context, 0, intent, flags);
    }
}
