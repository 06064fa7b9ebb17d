package com.fenvilix.healthchecker.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.healthchecker.collection.services.InitialCollectionService;
import com.fenvilix.healthchecker.collection.services.ProcessInfoService;
import com.fenvilix.healthchecker.collection.timers.ReadBatteryReceiver;
import com.fenvilix.healthchecker.collection.timers.ReadDataReceiver;
import com.fenvilix.healthchecker.collection.timers.ReadProcessReceiver;
import com.fenvilix.healthchecker.database.dao.BatteryDao;
import com.fenvilix.healthchecker.database.dao.DataUsageDao;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.dao.ProcessDao;
import com.fenvilix.healthchecker.database.model.Battery;
import com.fenvilix.healthchecker.database.model.DataUsage;
import com.fenvilix.healthchecker.database.model.Event;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsInitializerTest
{
	private Application context;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40)
				.putExtra(BatteryManager.EXTRA_SCALE, 50)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 3900)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		// services the app's own start-up started
		while (shadowOf(context).getNextStartedService() != null)
			;
	}

	@Test
	public void activatedDeviceStartsCollectionWhoseAlarmsAndBroadcastsStoreReadings()
	{
		new DiagnosticsSettingsAdapter(context).setActivated(true);

		new DiagnosticsInitializer(context).activate();

		assertNotNull(awaitStarted(InitialCollectionService.class));
		ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
		assertEquals(5, alarms.getScheduledAlarms().size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
			if (receiver.equals(ReadBatteryReceiver.class.getName()) || receiver.equals(ReadDataReceiver.class.getName())
					|| receiver.equals(ReadProcessReceiver.class.getName()))
				alarms.fireAlarm(alarm);
		}
		context.sendBroadcast(new Intent("com.fenvilix.SCREEN_ON"));
		shadowOf(Looper.getMainLooper()).idle();

		Battery battery = new BatteryDao(context).getLatest();
		assertEquals(Battery.Type.DISCHARGING, battery.type);
		assertEquals(80, (int) battery.levelStart);
		assertEquals(3900, (int) battery.voltageStart);
		assertNotNull(new DataUsageDao(context).getLatest(DataUsage.Type.WIFI));
		assertNotNull(new DataUsageDao(context).getLatest(DataUsage.Type.CELL));
		Event screen = new EventDao(context).getLatest(Event.Type.SCREEN);
		assertNotNull(screen.startTime);
		assertNull(screen.endTime);

		Intent process = awaitStarted(ProcessInfoService.class);
		Robolectric.buildIntentService(ProcessInfoService.class, process).create().handleIntent();
		assertEquals(1, new ProcessDao(context).getItems(0).size());
	}

	@Test
	public void deviceNotYetActivatedStartsCollectionOnActivation()
	{
		new DiagnosticsSettingsAdapter(context).setActivated(false);

		new DiagnosticsInitializer(context).activate();
		assertNull(shadowOf(context).peekNextStartedService());

		Hub.getInstance(context).events().raiseEvent(IActivationEvent.class);
		assertNotNull(awaitStarted(InitialCollectionService.class));
		assertTrue(new DiagnosticsSettingsAdapter(context).getInitialised());
	}

	/** The intent that started the service, waiting for the hub's events; null if it never starts. */
	private Intent awaitStarted(Class<?> service)
	{
		for (int i = 0; i < 100; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; )
				if (started.getComponent() != null && started.getComponent().getClassName().equals(service.getName()))
					return started;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return null;
			}
		}
		return null;
	}
}
