package com.fenvilix.framework.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.core.Launcher;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.services.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HubTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void appStartLoadsTheManifestFeaturesAndCoreRebroadcastsScreenEvents()
	{
		FeatureCollection features = FeatureCollection.getInstance(app);
		assertNotNull(features.getFeature("Core"));
		assertNotNull(features.getFeature("Home"));

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CoreService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(android.os.Looper.getMainLooper()).idle();

		boolean rebroadcast = false;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			rebroadcast |= CoreService.SCREEN_OFF_INTENT.equals(intent.getAction());
		assertTrue(rebroadcast);
	}

	@Test
	public void launcherRoutesToTheRegistrationFeatureAndCloses()
	{
		ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();

		assertTrue(launcher.get().isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(next.getSerializableExtra("PLAYER_PLAY"));
	}

	@Test
	public void hubLaunchesExecsAndKeepsScenesOfEnabledFeatures()
	{
		Hub hub = Hub.getInstance(app);

		assertTrue(hub.launch("Home", "anything"));
		assertEquals(DashBoardPlayer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(hub.launch("NoSuchFeature"));
		assertFalse(hub.exec("NoSuchFeature", "cmd", null));

		final Play play = new PlayBuilder().title("scene").build();
		hub.setScene("home", "Intro", new IPlay()
		{
			@Override
			public Play getPlay(Context context)
			{
				return play;
			}
		});
		assertSame(play, hub.getScene("Home", "INTRO"));
		assertNull(hub.getScene("NoSuchFeature", "Intro"));
	}
}
