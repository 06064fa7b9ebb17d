package com.fenvilix.framework.analytics;

import android.app.Application;
import android.os.Looper;

import com.fenvilix.common.settings.SettingsHelper;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// The provider is a process-wide singleton; each test starts without one.
		for (String name : new String[]{"instance", "providerClass"})
		{
			Field field = Analytics.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	private static List<String> logged()
	{
		shadowOf(Looper.getMainLooper()).idle();
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Analytics.TAG))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void aShownPartsScreenReachesTheProviderNamedInTheResources()
	{
		new SettingsHelper().launch(app);
		Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup();

		assertTrue(logged().contains("screen Settings"));
	}

	@Test
	public void aCustomExceptionReachesTheProviderAsACustomException()
	{
		AnalyticsTracker.sendCustomException(app, "Home", "tag", new IllegalStateException());

		assertTrue(logged().contains("custom exception Home tag"));
	}
}
