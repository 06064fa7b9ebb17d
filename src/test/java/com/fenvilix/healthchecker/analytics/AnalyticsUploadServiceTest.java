package com.fenvilix.healthchecker.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.stubs.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadServiceTest
{
	private final BackendServer server = new BackendServer();
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		String url = server.start();
		Hub.getSettings(context).setServerUrl(url).setDiagnosticsUrl(url).setTagCode("EVENTS1");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void aReportedHealthEventIsUploadedWithTheTimeItWasHandled() throws Exception
	{
		while (shadowOf(context).getNextStartedService() != null);
		AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.MIRROR_SKIP);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(context).getNextStartedService();
		Robolectric.buildService(AnalyticsUploadService.class, intent).create().startCommand(0, 1);

		JsonArray events = null;
		for (int i = 0; i < 100 && events == null; i++)
		{
			Thread.sleep(50);
			events = server.getMetrics("EVENTS1");
		}
		assertEquals(1, events.size());
		JsonObject event = events.get(0).getAsJsonObject();
		assertEquals("MIRROR_SKIP", event.get("type").getAsString());
		assertTrue(event.has("timeStamp"));
	}
}
