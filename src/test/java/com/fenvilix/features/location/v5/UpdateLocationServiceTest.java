package com.fenvilix.features.location.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.features.location.service.SmsLocationIntentService;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.upload.UploadService;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.stubs.server.BackendServer;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateLocationServiceTest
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

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void theLocationManagersFixIsUploadedAndTextedToTheLockNumber() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ISettings settings = Hub.getSettings(app);
		settings.setServerUrl(server.start());
		DeviceAccessDTO access = Phone.createDevice(app, new DeviceDTO());
		settings.setLocationAgreed(true);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.5);
		fix.setLongitude(-0.125);
		fix.setAccuracy(20);
		fix.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).simulateLocation(fix);

		Robolectric.buildService(UpdateLocationService.class, new Intent().putExtra("LockSmsNumber", "+15550100")).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Should the fix count as old, the service asks for updates: the location manager gives it again.
		shadowOf(locations).simulateLocation(fix);
		UploadDao uploads = new UploadDao(app);
		await(() -> uploads.count() == 1);
		Robolectric.buildIntentService(UploadService.class).create().handleIntent();

		await(() -> server.device(access.getTagCode()).has("Location"));
		JsonObject sent = server.device(access.getTagCode()).getAsJsonObject("Location");
		assertEquals(51.5, sent.get("Latitude").getAsDouble(), 0);
		assertEquals("GPS", sent.get("Type").getAsString());

		Intent sms;
		do
			sms = shadowOf(app).getNextStartedService();
		while (!sms.getComponent().getClassName().equals(SmsLocationIntentService.class.getName()));
		Robolectric.buildIntentService(SmsLocationIntentService.class, sms).create().handleIntent();
		assertEquals("+15550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().contains("51.5,-0.125"));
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
