package com.fenvilix.healthchecker.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.session.types.EvaluationSubheading;
import com.fenvilix.healthchecker.state.TestStateStorage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsSessionTest
{
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		// the phone's /data partition
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
	}

	@Test
	public void resultsAreMergedStoredUploadedAndEvaluated() throws Exception
	{
		DiagnosticsSession session = DiagnosticsSession.get(context);
		UploadDao queue = new UploadDao(context);
		int queued = queue.count();
		new TestStateStorage(context).setPowerButtonRan(true);
		new TestStateStorage(context).setTouchTestRan(true);

		publish(TestResultType.DEVICE_BUTTON_POWER, TestConstants.STATE_PASSED);
		publish(TestResultType.DEVICE_TOUCH, TestConstants.STATE_FAILED);

		assertEquals("PASS", session.getUsageResults().getPowerButtonFunctional());
		assertEquals("TRUE", session.getUsageResults().getLcdBroken());
		assertEquals("TRUE", session.getCurrentOrStoredDeviceTradeInfo().lcdBroken);
		for (int i = 0; i < 100 && queue.count() < queued + 2; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(queued + 2, queue.count());

		Map<String, String> states = new HashMap<>();
		for (Object row : session.getTestList())
			if (row instanceof EvaluationSubheading)
				for (EvaluationItem item : ((EvaluationSubheading) row).items)
					states.put(item.id, item.state);
		assertEquals(TestConstants.STATE_PASSED, states.get("DEVICE_BUTTON_POWER"));
		assertEquals(TestConstants.STATE_FAILED, states.get("DEVICE_TOUCH"));
		assertEquals(TestConstants.STATE_NOT_RUN, states.get("DEVICE_BUTTON_HOME"));

		// a new process reads the merged results back
		Field instance = DiagnosticsSession.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		setUp();
		assertEquals("PASS", DiagnosticsSession.get(context).getUsageResults().getPowerButtonFunctional());
	}

	@Test
	public void motionSensorsThatNeverReportFailAfterTenSeconds()
	{
		DiagnosticsSession session = DiagnosticsSession.get(context);

		shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
		assertEquals(null, session.getUsageResults().getAccelerometeFunctional());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

		assertEquals(false, session.getUsageResults().getAccelerometeFunctional());
		assertEquals(false, session.getUsageResults().getGyroscopeFunctional());
		assertEquals(false, session.getCurrentOrStoredDeviceTradeInfo().magnetometer);
	}

	private static void publish(TestResultType type, String state)
	{
		TestResult result = new TestResult(type);
		result.setState(state);
		TestResultBus.onTestResult(result);
	}
}
