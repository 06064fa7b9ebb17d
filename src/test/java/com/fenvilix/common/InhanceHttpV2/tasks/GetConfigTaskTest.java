package com.fenvilix.common.InhanceHttpV2.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.stubs.server.BackendServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetConfigTaskTest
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

	public static class ConfigListener implements IConfigEvent, Events.IBackgroundEvent
	{
		static final AtomicReference<Map<String, ComponentDTO>> components = new AtomicReference<>();
		static CountDownLatch raised;

		@Override
		public void onEvent(Context context, Map<String, ComponentDTO> config)
		{
			components.set(config);
			raised.countDown();
		}
	}

	@Test
	public void deviceConfigIsFetchedStoredAsFeatureStatesAndRaisedByComponent() throws Exception
	{
		server.putCustomer("brand", "{}", "{\"Components\": [{\"Name\": \"Core\", \"Enabled\": true},"
				+ " {\"Name\": \"DeviceGuide\", \"Enabled\": true, \"Properties\": {\"DeviceGuideUrl\": \"http://guides/{device_model}\"}}],"
				+ " \"UpsellCardType\": \"Text\"}", null);
		DeviceDTO device = new DeviceDTO();
		device.setCustomer("brand");
		DeviceAccessDTO access = Phone.createDevice(context, device);
		ISettings settings = Hub.getSettings(context);

		ConfigListener.raised = new CountDownLatch(1);
		Hub.getInstance(context).events().subscribe(new ConfigListener());
		final AtomicBoolean succeeded = new AtomicBoolean();
		new GetConfigTask(context).execute(new ITaskHandler()
		{
			@Override
			public void succeed()
			{
				succeeded.set(true);
			}

			@Override
			public void fail()
			{
			}
		});
		for (int i = 0; i < 500 && !succeeded.get(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertTrue(succeeded.get());
		assertEquals(ConfigFeatureState.ENABLED, settings.getFeatureState(ConfigFeature.Core));
		assertEquals(UpsellType.TEXT, settings.getUpsellCardType());
		assertTrue(ConfigListener.raised.await(10, TimeUnit.SECONDS));
		assertEquals("http://guides/{device_model}", ConfigListener.components.get().get("DeviceGuide").getProperty("DeviceGuideUrl"));
		Hub.getInstance(context).events().unSubscribe(ConfigListener.class);
	}
}
