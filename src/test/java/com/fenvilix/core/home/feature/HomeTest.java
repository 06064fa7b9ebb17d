package com.fenvilix.core.home.feature;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.core.deviceguides.DeviceGuideSettings;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	private final Phone phone = new Phone();
	private String mine;
	private String tablet;

	/** This device, signed in to an account; the account's tablet is known to the server only. */
	@Before
	public void signedIn() throws Exception
	{
		phone.start("{}");
		mine = phone.server.device("This phone", "M1");
		tablet = phone.server.device("Tablet", "T2");
		phone.server.config(mine, "{\"Components\": [{\"Name\": \"DeviceGuide\", \"Enabled\": true, \"Properties\": {\"DeviceGuideUrl\": \"http://guides/{device_model}\"}}]}");
		phone.server.user("ann@example.com", "secret", mine);
		Hub.getSettings(phone.app).setTagCode(mine).setEmail("ann@example.com").setRegistered(true);
		AccessTokenDTO token = new AccessTokenDTO();
		token.setKey("user-key");
		token.setSecret("user-secret");
		UserAccessDTO access = new UserAccessDTO();
		access.setAccessTokenDTO(token);
		new Core().saveLogin(phone.app, "ann@example.com", access);
	}

	@After
	public void tearDown()
	{
		phone.stop();
	}

	private DashBoardPlayer openHome() throws Exception
	{
		Hub.getInstance(phone.app).goHome();
		return phone.next(DashBoardPlayer.class);
	}

	private View myDevicesShowing(final DashBoardPlayer home, final String name) throws Exception
	{
		final View[] card = new View[1];
		phone.until(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				Fragment page = Phone.part(home);
				TextView shown = page == null || page.getView() == null ? null : (TextView) page.getView().findViewById(com.fenvilix.core.diagnostics.R.id.device_name);
				card[0] = shown;
				return name == null ? page != null && page.getView() != null : shown != null && name.contentEquals(shown.getText());
			}
		});
		return card[0];
	}

	@Test
	public void theDashboardShowsMyActivityAndPullingMyDevicesFetchesTheAccountsOtherDevices() throws Exception
	{
		DashBoardPlayer home = openHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(Phone.part(home).getView().findViewById(R.id.circle_indicator));

		pager.setCurrentItem(1);
		assertEquals(phone.app.getString(R.string.common__my_devices), pager.getAdapter().getPageTitle(1));
		assertNull(myDevicesShowing(home, null));

		phone.server.user("ann@example.com", "secret", mine, tablet);
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) Phone.part(home).getView().findViewById(R.id.refresh_layout);
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();

		myDevicesShowing(home, "Tablet");
	}

	@Test
	public void aFeatureThatTheConfigFetchedOnOpeningEnablesShowsItsCard() throws Exception
	{
		phone.server.config(mine, "{\"Components\": [{\"Name\": \"DeviceHealth\", \"Enabled\": true}]}");
		final DashBoardPlayer home = openHome();

		phone.until(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				Fragment page = Phone.part(home);
				return page != null && page.getView() != null && page.getView().findViewById(com.fenvilix.healthchecker.R.id.diagnostic_icon) != null;
			}
		});
	}

	@Test
	public void aDeviceCardOpensItsDetailWhoseLockButtonSendsTheCommand() throws Exception
	{
		DeviceDTO dto = new DeviceDTO();
		dto.setTagCode(tablet);
		dto.setName("Tablet");
		dto.setLastSeen(new Date());
		new Core().addDevices(phone.app, Collections.singleton(dto));
		DashBoardPlayer home = openHome();
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);

		((View) myDevicesShowing(home, "Tablet").getParent()).findViewById(com.fenvilix.core.diagnostics.R.id.device_icon).performClick();
		PlayerActivity detail = phone.next(PlayerActivity.class);
		final View lock = detail.findViewById(com.fenvilix.core.diagnostics.R.id.lock_button);
		lock.performClick();

		phone.until(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				JsonObject device = phone.server.getDevice(tablet);
				return device.has("Commands") && device.getAsJsonArray("Commands").size() == 1;
			}
		});
		assertEquals("LOCK", phone.server.getDevice(tablet).getAsJsonArray("Commands").get(0).getAsJsonObject().get("Command").getAsString());
	}

	@Test
	public void deviceGuidesFromTheDevicesConfigOpenTheGuideOfThisModelFromTheDrawer() throws Exception
	{
		openHome();
		phone.until(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return new DeviceGuideSettings(phone.app).isDeviceGuidesEnabled();
			}
		});

		List<DrawerItem> drawer = FeatureCollection.getInstance(phone.app).getFeature("Home").getDrawerItems();
		DrawerItem guides = drawer.get(1);
		assertEquals(phone.app.getString(R.string.common__device_guides_title), guides.getTitle());
		guides.getRun().execute(phone.app);
		PlayerActivity guide = phone.next(PlayerActivity.class);
		Fragment page = phone.waitForPart(guide, WebViewFragment.class);
		assertEquals("http://guides/" + android.os.Build.MODEL.replaceAll("\\s", "+"), page.getArguments().getString("URL"));
	}
}
