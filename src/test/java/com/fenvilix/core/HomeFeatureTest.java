package com.fenvilix.core;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.fenvilix.R;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFeatureTest
{
	private Application app;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
	}

	private DashBoardPlayer goHome()
	{
		Hub.getInstance(app).goHome();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(DashBoardPlayer.class.getName(), intent.getComponent().getClassName());
		DashBoardPlayer player = Robolectric.buildActivity(DashBoardPlayer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	@Test
	public void aSnackbarBroadcastRebuildsTheDashboardFromTheSettings()
	{
		Hub.getSettings(app).setTagCode("TAG1");
		Hub.getSettings(app).setGroupedDashboard(false);
		DashBoardPlayer player = goHome();

		PagerAdapter before = ((ViewPager) player.findViewById(R.id.pager)).getAdapter();
		Hub.getSettings(app).setGroupedDashboard(true);
		SnackBarProvider.broadcastSnackBar(app, "Saved");
		shadowOf(Looper.getMainLooper()).idle();

		// the pages are built again from the settings
		assertNotSame(before, ((ViewPager) player.findViewById(R.id.pager)).getAdapter());
	}
}
