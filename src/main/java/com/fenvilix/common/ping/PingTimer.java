package com.fenvilix.common.ping;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.fenvilix.framework.hub.Hub;

/**
 * Schedules the ping: first after the given delay, then every ping interval (seconds, from
 * settings). Starting again replaces the earlier schedule.
 */
public class PingTimer {

	public static void start(Context context, long delayMillis) {
		Context appContext = context.getApplicationContext();
		long interval = Hub.getSettings(appContext).getPingInterval() * 1000L;
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		PendingIntent ping = PendingIntent.getBroadcast(appContext, 0, new Intent(appContext, PingReceiver.class), flags);

		AlarmManager alarms = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
		alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, interval, ping);
	}
}
