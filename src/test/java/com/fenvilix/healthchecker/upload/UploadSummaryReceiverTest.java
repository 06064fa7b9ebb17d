package com.fenvilix.healthchecker.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.upload.UploadService;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.database.dao.HistoryDao;
import com.fenvilix.stubs.server.BackendServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UploadSummaryReceiverTest
{
	private final BackendServer server = new BackendServer();
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		// the phone's /data partition
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		String url = server.start();
		Hub.getSettings(context).setServerUrl(url).setDiagnosticsUrl(url).setTagCode("HC10");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void dailyAlarmQueuesSummaryDeviceInfoAndAppsWhichReachTheServerAndLeaveTheQueue() throws Exception
	{
		UploadDao queue = new UploadDao(context);
		int before = queue.count();

		context.sendBroadcast(new Intent(context, UploadSummaryReceiver.class));
		for (int i = 0; i < 100 && queue.count() < before + 3; i++)
			idle();
		assertEquals(before + 3, queue.count());
		assertEquals(1, new HistoryDao(context).getItems(0).size());

		Robolectric.buildIntentService(UploadService.class).create().handleIntent();
		for (int i = 0; i < 100 && queue.count() > 0; i++)
			idle();
		assertEquals(0, queue.count());

		JsonObject uploaded = server.getDiagnostics("HC10");
		assertEquals(1, uploaded.getAsJsonArray("Summaries").size());
		assertTrue(uploaded.getAsJsonArray("Summaries").get(0).getAsJsonObject().has("storageCapacity"));
		assertEquals("HC10", uploaded.getAsJsonObject("DeviceInfo").get("TagCode").getAsString());
		assertTrue(uploaded.getAsJsonObject("Apps").has(context.getPackageName()));
	}

	private static void idle() throws InterruptedException
	{
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
