package com.fenvilix.healthchecker.insurance.retrofit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.insurance.retrofit.dto.InsuranceFlowDTO;
import com.fenvilix.healthchecker.insurance.retrofit.dto.InsuranceValidationDTO;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.stubs.server.BackendServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class ByodWSTest
{
	private static final String IMEI = "356938035643809";

	private final BackendServer server = new BackendServer();
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		// the phone's /data partition
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		Hub.getSettings(context).setServerUrl(server.start()).setTagCode("HC10");
		// the screens open the session before any test runs
		DiagnosticsSession.get(context);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void approvedDeviceIsAskedOnlyForTheGlassNextTime() throws Exception
	{
		ByodWS byod = new ByodWS(context);
		Reply<InsuranceFlowDTO> flow = new Reply<>();
		byod.checkFlowType2("HC10", IMEI, flow);
		assertEquals("ALLTESTS", flow.await().flowType);

		Reply<InsuranceValidationDTO> incomplete = new Reply<>();
		byod.uploadTestResults2("HC10", incomplete);
		assertEquals("INCOMPLETE", incomplete.await().state);

		publish(TestResultType.DEVICE_SCREEN, TestConstants.STATE_PASSED);
		publish(TestResultType.DEVICE_BUTTON_POWER, TestConstants.STATE_PASSED);
		Reply<InsuranceValidationDTO> approved = new Reply<>();
		byod.uploadTestResults2("HC10", approved);
		assertEquals("APPROVED", approved.await().state);

		Reply<InsuranceFlowDTO> again = new Reply<>();
		byod.checkFlowType2("HC10", IMEI, again);
		assertEquals("GLASSTESTONLY", again.await().flowType);
	}

	@Test
	public void crackedScreenIsDeclined() throws Exception
	{
		publish(TestResultType.DEVICE_SCREEN, TestConstants.STATE_FAILED);

		Reply<InsuranceValidationDTO> declined = new Reply<>();
		new ByodWS(context).uploadTestResults2("HC10", declined);

		InsuranceValidationDTO validation = declined.await();
		assertEquals("DECLINED", validation.state);
		assertEquals("SCREEN_CRACKED", validation.reasons.get(0));
	}

	private static void publish(TestResultType type, String state)
	{
		TestResult result = new TestResult(type);
		result.setState(state);
		TestResultBus.onTestResult(result);
	}

	private static class Reply<T> implements Callback<T>
	{
		T value;

		@Override
		public void success(T t, Response response)
		{
			value = t;
		}

		@Override
		public void failure(RetrofitError error)
		{
			throw error;
		}

		T await() throws InterruptedException
		{
			for (int i = 0; i < 150 && value == null; i++)
			{
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return value;
		}
	}
}
