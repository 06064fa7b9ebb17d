package com.fenvilix.healthchecker.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IPushEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.healthchecker.collection.services.InitialCollectionService;
import com.fenvilix.healthchecker.ui.fragments.DiagnosticsResultFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsFeatureTest
{
	private Application context;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		Hub.getSettings(context).setTagCode("TAG11").setActivated(true);
		// services the app's own start-up started
		while (shadowOf(context).getNextStartedService() != null)
			;
		// as the config parser does when the server's config enables the features
		Hub.getSettings(context).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED);
		Hub.getSettings(context).setFeatureState(ConfigFeature.Diagnostics, ConfigFeatureState.ENABLED);
		Hub.getInstance(context).initialise();
	}

	@Test
	public void enabledFeatureStartsTheBackgroundCollection() throws Exception
	{
		settle();
		Intent started;
		while ((started = shadowOf(context).getNextStartedService()) != null
				&& !started.getComponent().getClassName().equals(InitialCollectionService.class.getName()))
			;
		assertNotNull(started);
	}

	@Test
	public void aDiagnosticPushShowsANotificationThatOpensTheResults() throws Exception
	{
		ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Application.NOTIFICATION_SERVICE));
		Bundle other = new Bundle();
		other.putString("type", "MESSAGE");
		Hub.getInstance(context).events().raiseEvent(IPushEvent.class, other);
		settle();
		assertNull(notifications.getNotification(101));

		Bundle push = new Bundle();
		push.putString("type", "DIAGNOSTIC");
		push.putString("msgTitle", "Check your phone");
		push.putString("msgBody", "Run the tests");
		Hub.getInstance(context).events().raiseEvent(IPushEvent.class, push);
		settle();

		Notification notification = notifications.getNotification(101);
		assertEquals("Check your phone", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		Play play = (Play) open.getSerializableExtra(PlayerActivity.PLAYER_PLAY);
		assertEquals(DiagnosticsResultFragment.class, play.getParts().get(0).getFragmentClass());
	}

	/** Lets the events raised on the hub's threads run. */
	private static void settle() throws InterruptedException
	{
		for (int i = 0; i < 15; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
