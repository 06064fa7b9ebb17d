package com.fenvilix.healthchecker.ui.plays;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.TradeInSummaryCards;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.stubs.server.BackendServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class TradeFlowTest
{
	private final BackendServer server = new BackendServer();
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS);
		String url = server.start();
		Hub.getSettings(context).setServerUrl(url).setDiagnosticsUrl(url);
		DeviceDTO device = new DeviceDTO();
		ModelDTO model = new ModelDTO();
		model.setManufacturer("Google");
		model.setModelNumber("Pixel 8");
		device.setModel(model);
		Hub.getSettings(context).setTagCode(new CreateDeviceService(context).post(device).getTagCode());
		Hub.getSettings(context).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED);
		DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
		settings.setTradeEnabled(true);
		settings.setDeviceImei("356938035643809");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void answersTheConditionQuestionsAndShowsTheQuoteTheServerMadeOfThem() throws Exception
	{
		Activity trade = start(new Intent(context, PlayerActivity.class).putExtra(PlayerActivity.PLAYER_PLAY, new TradeFlow().getPlay(context)));
		TextView value = (TextView) trade.findViewById(R.id.tradein_value);
		assertTrue(value.getText().toString(), value.getText().toString().contains("350"));

		trade.findViewById(R.id.tradein_continue_button).performClick();
		Activity tests = start(shadowOf(trade).getNextStartedActivity());
		// the device tests are not run here; the questions follow them in the same play
		((PlayerActivity) tests).nav().goPart("CASING");
		settle();
		answer(tests, "Is the casing free of dents and deep scratches?", "No");
		answer(tests, "Has the device been free of liquid damage?", "Yes");

		JsonObject quote = server.getDiagnostics(Hub.getSettings(context).getTagCode()).getAsJsonArray("Quotes").get(0).getAsJsonObject();
		JsonElement given = quote.getAsJsonObject("Results").getAsJsonObject("CompletedQuestionnaire").getAsJsonArray("Answers");
		assertTrue(given.toString(), given.toString().contains("CASING") && given.toString().contains("LIQUID"));
		// 350 less 20% for the dented casing
		assertTrue(value.getText().toString(), value.getText().toString().contains("280"));
		String quoteId = quote.get("QuoteId").getAsString();
		assertTrue(((TextView) trade.findViewById(R.id.tradein_trade_id_title)).getText().toString().contains(quoteId));

		// the dashboard's trade-in card shows the quoted value
		assertTrue(String.valueOf(TradeInSummaryCards.createTradeInCard(context)).contains("280"));
	}

	private Activity start(Intent intent) throws Exception
	{
		Activity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	/** Taps the answer with this label on the question's page, then lets the play go on. */
	private void answer(Activity activity, String question, String label) throws Exception
	{
		View page = (View) Phone.find(activity.findViewById(android.R.id.content), question).getParent();
		View button = Phone.find(page, label);
		assertNotNull(label, button);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		settle();
	}

	/** Lets the server's answers and the posted UI work run. */
	private static void settle() throws InterruptedException
	{
		for (int i = 0; i < 10; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
