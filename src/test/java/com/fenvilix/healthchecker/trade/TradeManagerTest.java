package com.fenvilix.healthchecker.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.Question;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;
import com.fenvilix.stubs.server.BackendServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class TradeManagerTest
{
	private final BackendServer server = new BackendServer();
	private Application context;
	private TradeManager trade;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		// the phone's /data partition
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		String url = server.start();
		Hub.getSettings(context).setServerUrl(url).setDiagnosticsUrl(url);
		new DiagnosticsSettingsAdapter(context).setTradeEnabled(true);
		trade = TradeManager.getInstance(context);
		Field subscribers = TestResultBus.class.getDeclaredField("testResultSubscribers");
		subscribers.setAccessible(true);
		((Map<?, ?>) subscribers.get(null)).clear();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void estimateThenQuoteFromTheTestsAndAnswersGiven() throws Exception
	{
		register("Pixel 8");

		new TradeWS(context).getEstimation();
		await(new Callable<Object>() { public Object call() { return trade.getUpToValueOutcome(); } });
		assertEquals("350", trade.getUpToValueOutcome().getValue("PRICE"));
		assertNull(trade.getCurrentValueOutcome());
		List<Question> shown = new ConditionQuestionUtils(context).getQuestionsForDisplay();
		assertEquals(2, shown.size());
		assertEquals("CASING", shown.get(0).getQuestionId());

		// the user says the casing is dented; the touch test fails
		List<Question> questions = trade.getStoredQuestions();
		for (Question question : questions)
			if (question.getQuestionId().equals("CASING"))
				question.setSelectedAnswer(question.getAnswers().get(1));
		trade.storeQuestions(questions);
		DiagnosticsSession session = DiagnosticsSession.get(context);
		TestResult touch = new TestResult(TestResultType.DEVICE_TOUCH);
		touch.setState(TestConstants.STATE_FAILED);
		TestResultBus.onTestResult(touch);

		trade.requestQuote(session.getCurrentOrStoredDeviceTradeInfo());
		await(new Callable<Object>() { public Object call() { return trade.getCurrentValueOutcome(); } });
		assertEquals("175", trade.getCurrentValueOutcome().getValue("PRICE"));
		assertEquals(50.0, trade.getPercentage(), 0.001);
		assertEquals(true, trade.hasValidQuote());
	}

	@Test
	public void modelWithoutAPriceIsIneligible() throws Exception
	{
		register("Unknown 1");

		trade.requestQuote(DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo());

		await(new Callable<Object>() { public Object call() { return trade.getCurrentValueOutcome(); } });
		assertEquals(Outcome.State.FAIL, trade.getCurrentValueOutcome().state);
		assertFalse(trade.hasValidQuote());
	}

	/** Registers the device with the server, as registration does, and keeps its tag code. */
	private void register(String modelNumber)
	{
		DeviceDTO device = new DeviceDTO();
		ModelDTO model = new ModelDTO();
		model.setManufacturer("Maker");
		model.setModelNumber(modelNumber);
		device.setModel(model);
		Hub.getSettings(context).setTagCode(new CreateDeviceService(context).post(device).getTagCode());
	}

	private static void await(Callable<Object> value) throws Exception
	{
		for (int i = 0; i < 150 && value.call() == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
