package com.fenvilix.features.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.upload.UploadService;
import com.fenvilix.features.push.gcm.GcmDelivery;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.stubs.server.BackendServer;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushFeatureTest
{
	/** The server stand-in, with its stored devices readable. */
	static class Server extends BackendServer
	{
		JsonObject device(String tagCode)
		{
			return devices.get(tagCode);
		}
	}

	private final Server server = new Server();
	private Application app;
	private ISettings settings;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		settings = Hub.getSettings(app);
		settings.setServerUrl(server.start());
		server.putCustomer("brand", "{}", "{\"Components\": [{\"Name\": \"Core\", \"Enabled\": true}], \"UpsellCardType\": \"Text\"}", null);
		DeviceDTO device = new DeviceDTO();
		device.setCustomer("brand");
		Phone.createDevice(app, device);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void activationRegistersForPushAndTheUploadedTokenIsStored() throws Exception
	{
		activateAndSendUploads();

		await(() -> !settings.getC2dmToken().isEmpty());
		assertEquals(settings.getC2dmToken(), server.device(settings.getTagCode()).get("PushToken").getAsString());
	}

	@Test
	public void aTokenTheServerDidNotTakeIsNotStored() throws Exception
	{
		server.stop();
		activateAndSendUploads();

		UploadDao uploads = new UploadDao(app);
		await(() -> retries(uploads) == 1);
		assertEquals("", settings.getC2dmToken());
	}

	@Test
	public void aRefreshCommandPushedAfterActivationFetchesTheDeviceConfig() throws Exception
	{
		Hub.getInstance(app).events().raiseEvent(IActivationEvent.class);
		await(() -> new UploadDao(app).count() > 0);
		Bundle push = new Bundle();
		push.putString("cmd", "YGIB:RS");

		GcmDelivery.deliver(app, push);

		await(() -> settings.getUpsellCardType() == UpsellType.TEXT);
	}

	/** Raises the activation as the registration flow does, then runs the upload queue. */
	private void activateAndSendUploads() throws Exception
	{
		UploadDao uploads = new UploadDao(app);
		Hub.getInstance(app).events().raiseEvent(IActivationEvent.class);
		await(() -> uploads.count() > 0);
		Robolectric.buildIntentService(UploadService.class).create().handleIntent();
	}

	private static int retries(UploadDao uploads)
	{
		android.database.Cursor c = uploads.getDatabase().rawQuery("select RETRIES from UPLOAD_TABLE", null);
		int retries = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return retries;
	}

	private static void await(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 250 && !done.call(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.call());
	}
}
