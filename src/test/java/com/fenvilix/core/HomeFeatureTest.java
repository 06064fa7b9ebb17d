package com.fenvilix.core;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.fenvilix.R;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerPagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
	public void homeShowsItsTabWithTheWelcomeCardAndThisDevice()
	{
		Hub.getSettings(app).setTagCode("TAG1");
		Hub.getSettings(app).setGroupedDashboard(false);
		DashBoardPlayer player = goHome();

		ViewPager pager = (ViewPager) player.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(app.getString(R.string.hub__home_tab), pager.getAdapter().getPageTitle(0));
		assertEquals(app.getString(R.string.common__this_device), pager.getAdapter().getPageTitle(1));
		RecyclerView cards = (RecyclerView) ((PlayerPagerAdapter) pager.getAdapter()).getFragment(0).getView().findViewById(R.id.recyclerView);
		assertNotNull(cards.findViewById(R.id.welcome_image));
		assertNotNull(player.findViewById(R.id.refresh_layout));
	}

	@Test
	public void withoutATagCodeTheDashboardHasNothingToShowAndCloses()
	{
		Hub.getSettings(app).setTagCode("");
		assertTrue(goHome().isFinishing());
	}

	@Test
	public void aSnackbarBroadcastRebuildsTheDashboardFromTheSettings()
	{
		Hub.getSettings(app).setTagCode("TAG1");
		Hub.getSettings(app).setGroupedDashboard(false);
		DashBoardPlayer player = goHome();

		Hub.getSettings(app).setGroupedDashboard(true);
		SnackBarProvider.broadcastSnackBar(app, "Saved");
		shadowOf(Looper.getMainLooper()).idle();

		// Grouped, the tabs are the page titles and no longer "this device".
		PagerAdapter tabs = ((ViewPager) player.findViewById(R.id.pager)).getAdapter();
		for (int i = 0; i < tabs.getCount(); i++)
			assertNotEquals(app.getString(R.string.common__this_device), tabs.getPageTitle(i));
	}
}
