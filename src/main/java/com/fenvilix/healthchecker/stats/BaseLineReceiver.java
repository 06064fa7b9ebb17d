/*
 * Takes a device snapshot whenever a baseline broadcast arrives. It runs three timer-driven
 * collectors and two event-driven receivers directly, giving each the same context and intent. It
 * then asks TimerConfiguration to schedule the next baseline, so each run arms the following one.
 */
package com.fenvilix.healthchecker.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.healthchecker.collection.timers.ReadBatteryReceiver;
import com.fenvilix.healthchecker.collection.timers.ReadDataReceiver;
import com.fenvilix.healthchecker.collection.timers.ReadProcessReceiver;
import com.fenvilix.healthchecker.collection.triggers.DataConnectivityReceiver;
import com.fenvilix.healthchecker.collection.triggers.ScreenEventsReceiver;
import com.fenvilix.healthchecker.utils.TimerConfiguration;

public class BaseLineReceiver extends BroadcastReceiver
{
	/**
	 * Action name for baseline broadcasts; onReceive never checks the intent's action, so any
	 * intent delivered here triggers a full run.
	 */
	public static final String ACTION_BASELINE = "com.fenvilix.diagnostics.BASELINE";

	public BaseLineReceiver()
	{
	}

	public void onReceive(Context context,Intent intent)
	{
		// hook to all the "manual" timers
		
		ReadBatteryReceiver battery = new ReadBatteryReceiver();
		// Each collector is a fresh instance called synchronously on this receiver's thread, and
		// the baseline intent is handed to it unchanged.
		battery.onReceive(context, intent);
		
		ReadDataReceiver data = new ReadDataReceiver();
		data.onReceive(context, intent);
		
		ReadProcessReceiver process = new ReadProcessReceiver();
		process.onReceive(context, intent);
		
		// hook to all the "event" listeners for initial state
		
		ScreenEventsReceiver events = new ScreenEventsReceiver();
		events.onReceive(context, intent);
		
		DataConnectivityReceiver connectivity = new DataConnectivityReceiver();
		connectivity.onReceive(context, intent);
		
		// schedule the next baseline
		
		TimerConfiguration timers = new TimerConfiguration(context);
		// Runs only after every collector above has returned; an exception thrown by any of them
		// propagates out of onReceive, and then no next baseline is scheduled.
		timers.scheduleBaseLineTimer();
	}
}
