package com.fenvilix;

import com.fenvilix.core.Application;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's own Application, started afresh for each test: Robolectric keeps the app's classes
 * loaded between tests, so the process-wide singletons of the last test are dropped first.
 */
public class TestApplication extends Application
{
	private static final String[][] SINGLETONS = {
			{"com.squareup.picasso.Picasso", "singleton"},
			{"com.fenvilix.framework.hub.Hub", "instance"},
			{"com.fenvilix.framework.hub.Hub", "settings"},
			{"com.fenvilix.framework.hub.FeatureCollection", "instance"},
			{"com.fenvilix.framework.analytics.Analytics", "instance"},
			{"com.fenvilix.common.ioc.Ioc", "instance"},
			{"com.fenvilix.features.core.database.Schema", "instance"},
			{"com.fenvilix.features.metrics.database.Schema", "instance"},
			{"com.fenvilix.healthchecker.database.Schema", "instance"},
			{"com.fenvilix.healthchecker.session.DiagnosticsSession", "instance"},
			{"com.fenvilix.healthchecker.trade.TradeManager", "instance"},
			{"com.fenvilix.healthchecker.trade.TradeQuestionEvents", "instance"},
			{"com.fenvilix.healthchecker.ui.plays.remote.RemoteControlPlugin", "events"},
			{"com.fenvilix.features.engagement.database.Schema", "instance"},
			{"com.fenvilix.core.multidevice.features.registration.services.AccountController", "instance"},
			{"com.fenvilix.core.multidevice.features.registration.services.DeviceController", "instance"},
			{"com.fenvilix.core.multidevice.features.registration.services.PhoneFlowController", "instance"},
			{"com.fenvilix.core.multidevice.features.registration.services.SkipRegController", "instance"},
			{"com.fenvilix.core.multidevice.features.registration.services.TermsController", "instance"},
			{"com.fenvilix.core.datatransfer.lib.database.Schema", "instance"},
			{"com.fenvilix.core.datatransfer.lib.database.dao.CloudDataDao", "instance"},
			{"com.fenvilix.core.datatransfer.ui.cloud.viewer.events.ViewerEvents", "instance"},
			{"com.fenvilix.core.datatransfer.lib.utils.FileExecutor", "instance"},
			{"com.fenvilix.core.datatransfer.feature.DataTransferSetup", "initialised"},
			{"com.fenvilix.core.datatransfer.lib.utils.SpeechUtils", "tts"},
			{"com.fenvilix.core.datatransfer.lib.utils.SpeechUtils", "ready"},
	};

	@Override
	public void onCreate()
	{
		try
		{
			// the cards' task pool too: an open screen's repeating card tasks of the last test would go on
			// with its context and make the singletons below again from it, on the last test's database
			Field executor = Class.forName("com.fenvilix.framework.cardbuilder.CardTaskExecutor").getDeclaredField("executor");
			executor.setAccessible(true);
			ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor) executor.get(null);
			pool.shutdownNow();
			pool.awaitTermination(20, TimeUnit.SECONDS);
			executor.set(null, new ScheduledThreadPoolExecutor(pool.getCorePoolSize(), pool.getThreadFactory()));
		}
		catch (ReflectiveOperationException | InterruptedException e)
		{
			// not part of this build
		}
		for (String[] singleton : SINGLETONS)
			try
			{
				Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? (Object) false : null);
			}
			catch (ReflectiveOperationException e)
			{
				// not part of this build
			}
		try
		{
			// the test-result bus keeps its subscribers (the last test's session) in a static map
			Field subscribers = Class.forName("com.fenvilix.healthchecker.session.evaluation.TestResultBus").getDeclaredField("testResultSubscribers");
			subscribers.setAccessible(true);
			((Map<?, ?>) subscribers.get(null)).clear();
		}
		catch (ReflectiveOperationException e)
		{
			// not part of this build
		}
		super.onCreate();
	}
}
