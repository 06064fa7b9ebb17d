package com.fenvilix.framework.webservices.core.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;
import com.fenvilix.stubs.server.BackendServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceServicesTest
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
	public void deviceIsCreatedThenReadAndUpdatedWithRequestsSignedByItsOwnKeys()
	{
		DeviceDTO device = new DeviceDTO();
		device.setName("Kitchen phone");
		ModelDTO model = new ModelDTO();
		model.setManufacturer("Maker");
		model.setModelNumber("M1");
		device.setModel(model);
		DeviceAccessDTO access = new CreateDeviceService(context).post(device);
		assertEquals("Maker M1", access.getMarketingName());

		KeysAdapter keys = new KeysAdapter(context);
		keys.setDeviceKey(access.getAccessTokenDTO().getKey());
		keys.setDeviceSecret(access.getAccessTokenDTO().getSecret());
		DeviceDTO update = new DeviceDTO();
		update.setPhoneNumber("+15550100");
		assertEquals(200, new UpdateDeviceService(context).put(access.getTagCode(), update).getStatus());

		DeviceDTO read = new ReadDeviceService(context).get(access.getTagCode());
		assertEquals("Kitchen phone", read.getName());
		assertEquals("+15550100", read.getPhoneNumber());

		keys.setDeviceSecret("not the issued secret");
		try
		{
			new ReadDeviceService(context).get(access.getTagCode());
			fail("a request signed with the wrong secret was accepted");
		}
		catch (RetrofitError e)
		{
			assertEquals(401, e.getResponse().getStatus());
		}
	}
}
