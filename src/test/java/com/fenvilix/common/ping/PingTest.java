package com.fenvilix.common.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.SettingsDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceSettingsService;
import com.fenvilix.stubs.server.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PingTest
{
	private final BackendServer server = new BackendServer();
	private Context context;

	@Before
	public void startServer() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		Field settings = Hub.class.getDeclaredField("settings");
		settings.setAccessible(true);
		settings.set(null, null);
		Hub.getSettings(context).setServerUrl(server.start());
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	@Test
	public void pingFetchesTheConfigOnlyWhenTheServersIsNewer() throws Exception
	{
		Phone.createDevice(context, new DeviceDTO());
		PingTimeStamps timeStamps = new PingTimeStamps(context);

		assertTrue(Ping.run(context));
		long applied = timeStamps.getSettingsTimestamp();
		assertTrue(applied > 0);

		Thread.sleep(5);
		assertTrue(Ping.run(context));
		assertEquals(applied, timeStamps.getSettingsTimestamp());
	}

	@Test
	public void aConfigChangedOnTheServerIsFetchedThoughThePhonesClockRunsAhead() throws Exception
	{
		Phone.createDevice(context, new DeviceDTO());
		PingTimeStamps timeStamps = new PingTimeStamps(context);
		assertTrue(Ping.run(context));
		// The configuration was applied when the phone's clock read an hour later than the server's.
		long ahead = System.currentTimeMillis() + 3600000;
		timeStamps.setSettingsTimestamp(ahead);

		Thread.sleep(5);
		new UpdateDeviceSettingsService(context).put(Hub.getSettings(context).getTagCode(), new ArrayList<SettingsDTO>());
		assertTrue(Ping.run(context));
		assertTrue(timeStamps.getSettingsTimestamp() < ahead);
	}
}
