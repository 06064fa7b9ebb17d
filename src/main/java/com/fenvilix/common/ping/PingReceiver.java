package com.fenvilix.common.ping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.hub.events.event.IActivationEvent;

/**
 * Receives the ping alarm and pings off the main thread. On the hub bus it starts the ping timer
 * once the device is activated. Every instance equals every other, so a new one unsubscribes the
 * one subscribed.
 */
public class PingReceiver extends BroadcastReceiver implements IActivationEvent {

	@Override
	public void onReceive(Context context, Intent intent) {
		final Context appContext = context.getApplicationContext();
		final PendingResult result = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Ping.run(appContext);
				} finally {
					result.finish();
				}
			}
		}).start();
	}

	@Override
	public void onEvent(Context context) {
		PingTimer.start(context, 0);
	}

	@Override
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
