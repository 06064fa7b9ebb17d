package com.fenvilix.framework.hub.dashboard.extensions;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenvilix.R;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.common.settings.fragments.SettingsCompatFragment;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerPagerAdapter;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerPluginTest
{
	private Application app;
	private ISettings settings;
	private BackendServer server;
	private DashBoardPlayer dashboard;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		settings = Hub.getSettings(app);
		server = new BackendServer();
		settings.setServerUrl(server.start());
		Phone.createDevice(app, new DeviceDTO());

		Hub.getInstance(app).goHome();
		dashboard = Robolectric.buildActivity(DashBoardPlayer.class, shadowOf(app).getNextStartedActivity()).setup().get();
		idle();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the drawer entry with this title and returns the activity it starts. */
	private Intent tap(int title)
	{
		Menu menu = ((NavigationView) dashboard.findViewById(R.id.drawer_control)).getMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(app.getString(title)))
			{
				assertTrue(((MenuItemImpl) menu.getItem(i)).invoke());
				idle();
				return shadowOf(app).getNextStartedActivity();
			}
		fail("no drawer entry " + app.getString(title));
		return null;
	}

	private static <T extends PlayerActivity> T play(Class<T> type, Intent intent)
	{
		T player = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return player;
	}

	@Test
	public void settingsOpenWithTheFeaturesSettingsAndStoreAChange()
	{
		PlayerActivity player = play(PlayerActivity.class, tap(R.string.common__settings));
		ViewPager pager = (ViewPager) player.findViewById(R.id.pager);
		SettingsCompatFragment screen = (SettingsCompatFragment) ((PlayerPagerAdapter) pager.getAdapter()).getFragment(0);
		CheckBoxPreference consent = (CheckBoxPreference) screen.findPreference("MARKETING_CONSENT");

		assertTrue(consent.getOnPreferenceChangeListener().onPreferenceChange(consent, true));
		assertTrue(settings.getMarketingConsent());
	}

	@Test
	public void helpShowsTheSupportPageOfTheServer()
	{
		PlayerActivity player = play(PlayerActivity.class, tap(R.string.hub__nav_drawer_help));

		WebView page = (WebView) player.findViewById(R.id.webview);
		assertEquals(server.getUrl() + "/support", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aboutListsTheVersionAndOpensTheLegalPages()
	{
		Intent intent = tap(R.string.common__about);
		ListViewActivity about = Robolectric.buildActivity(ListViewActivity.class, intent).setup().get();
		ListView list = (ListView) about.findViewById(R.id.list_view);
		assertEquals("Version 1.0", ((com.fenvilix.framework.hub.data.ListViewItem) list.getItemAtPosition(5)).getTitle());

		list.performItemClick(null, 1, 1);
		PlayerActivity terms = play(PlayerActivity.class, shadowOf(app).getNextStartedActivity());
		assertEquals(server.getUrl() + "/legal/en/terms-of-use", shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
