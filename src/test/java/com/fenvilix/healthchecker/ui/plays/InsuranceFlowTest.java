package com.fenvilix.healthchecker.ui.plays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.stubs.server.BackendServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class InsuranceFlowTest
{
	private final BackendServer server = new BackendServer();
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		String url = server.start();
		Hub.getSettings(context).setServerUrl(url).setDiagnosticsUrl(url).setTagCode("INSURED1");
		new DiagnosticsSettingsAdapter(context).setDeviceImei("356938035643809");
		Hub.getSettings(context).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED);
		Hub.getInstance(context).initialise();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void checksTheFlowTypeRunsTheTestsAndHasTheInsurerValidateThem() throws Exception
	{
		assertTrue(Hub.getInstance(context).launch("DeviceHealth", "INSURANCE"));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(context).getNextStartedActivity()).setup().get();
		settle();

		player.findViewById(R.id.insurance_start_button).performClick();
		settle();
		DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
		assertEquals("ALLTESTS", settings.getInsuranceFlowType());

		// the glass test finds no damage, and the tests play ends
		TestResult glass = new TestResult(TestResultType.DEVICE_SCREEN);
		glass.setState(TestConstants.STATE_PASSED);
		new TestStateStorage(context).setScreenTestRan(true);
		TestResultBus.onTestResult(glass);
		player.nav().complete();
		settle();

		assertEquals("AssessmentFragment", player.getPart().getName());
		assertTrue(settings.hasUserRanTests());
		assertTrue(settings.getInsuranceResultsState(), settings.getInsuranceResultsState().contains("APPROVED"));
		TextView state = (TextView) player.findViewById(R.id.title_text);
		assertEquals(context.getString(R.string.health_checker__insurance_state, "APPROVED"), state.getText().toString());
	}

	private static void settle() throws InterruptedException
	{
		for (int i = 0; i < 20; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
