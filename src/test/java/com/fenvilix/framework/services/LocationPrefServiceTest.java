package com.fenvilix.framework.services;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;
import com.fenvilix.framework.webservices.core.v5.GetDeviceSettingsService;
import com.fenvilix.stubs.server.BackendServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationPrefServiceTest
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
	public void locationConsentIsUploadedIntoTheDeviceSettings()
	{
		DeviceAccessDTO access = Phone.createDevice(context, new DeviceDTO());
		ISettings settings = Hub.getSettings(context);
		settings.setLocationAgreed(true);

		Robolectric.buildIntentService(LocationPrefService.class).handleIntent();

		ConfigDTO config = new GetDeviceSettingsService(context).get(access.getTagCode());
		boolean locationOn = false;
		for (ComponentDTO component : config.getComponents())
			if (component.getName().equals("General"))
				for (FeatureDTO feature : component.getFeatureDTOs())
					locationOn |= feature.getFeature().equals("Location") && feature.isFeatureOn();
		assertTrue(locationOn);
	}
}
