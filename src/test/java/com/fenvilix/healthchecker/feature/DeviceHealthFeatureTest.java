package com.fenvilix.healthchecker.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.fragments.DiagnosticsResultFragment;
import com.fenvilix.healthchecker.ui.fragments.GlassTestSelectorFragment;
import com.fenvilix.healthchecker.ui.fragments.IntroFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.FingerPaintFragment;
import com.fenvilix.healthchecker.ui.plays.Diagnostics;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceHealthFeatureTest
{
	private static final String CONFIG = "{\"Components\": [{\"Name\": \"DeviceHealth\", \"Enabled\": true, \"Features\": ["
			+ "{\"Feature\": \"Mirror\", \"Enabled\": true}, {\"Feature\": \"Buddy\", \"Enabled\": true}]}]}";
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		Hub.getSettings(context).setTagCode("TAG11");
	}

	@Test
	public void launchShowsTheResultsWhoseRunAllTestsLeadsThroughTheIntrosToTheTests() throws Exception
	{
		enable();
		assertTrue(Hub.getInstance(context).launch("DeviceHealth"));
		PlayerActivity player = startNext();

		DiagnosticsResultFragment results = (DiagnosticsResultFragment) selected(player);
		RecyclerView list = (RecyclerView) results.getView().findViewById(R.id.test_results_recycler);
		assertEquals(context.getString(R.string.health_checker__condition), text(list, 0, R.id.evaluation_subheading_text));
		list.getChildAt(0).performClick();
		settle();
		assertTrue(list.getAdapter().getItemCount() > 10);

		results.getView().findViewById(R.id.run_all_tests_button).performClick();
		player = startNext();
		IntroFragment intro = (IntroFragment) selected(player);
		assertEquals(context.getString(R.string.health_checker__used_to_determine_touch_health),
				((TextView) intro.getView().findViewById(R.id.intro_title)).getText().toString());
		intro.getView().findViewById(R.id.intro_go_button).performClick();
		settle();
		assertTrue(selected(player) instanceof FingerPaintFragment);
	}

	@Test
	public void launchStartsNothingUntilTheConfigEnablesTheFeature()
	{
		Hub.getSettings(context).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.AVAILABLE);
		Hub.getInstance(context).initialise();

		assertFalse(Hub.getInstance(context).launch("DeviceHealth"));
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void serverConfigWithTheMirrorAndBuddyTestsOffersBothGlassTests() throws Exception
	{
		enable();
		assertFalse(Hub.getInstance(context).launch("DeviceHealth", "GLASSTESTONLY"));

		new ConfigParser(context).parse(GsonProvider.getGson().fromJson(CONFIG, ConfigDTO.class));
		settle();

		assertTrue(Hub.getInstance(context).launch("DeviceHealth", "GLASSTESTONLY"));
		Fragment selector = selected(startNext());
		assertTrue(selector instanceof GlassTestSelectorFragment);
		assertEquals(View.VISIBLE, selector.getView().findViewById(R.id.mirror_test_button).getVisibility());
		assertEquals(View.VISIBLE, selector.getView().findViewById(R.id.device_test_button).getVisibility());
	}

	@Test
	public void tradeHeaderShowsTheQuoteAsTheCurrentValueAndTheEstimateAsTheUpToValue() throws Exception
	{
		enable();
		new DiagnosticsSettingsAdapter(context).setTradeEnabled(true);
		storePrice(TradeConstants.TRADE_IN_STORED_UP_TO_VALUE, "350");
		storePrice(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE, "175");
		Intent intent = new Intent(context, PlayerActivity.class).putExtra(PlayerActivity.PLAYER_PLAY, new Diagnostics().getPlay(context));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		settle();

		DiagnosticsResultFragment results = (DiagnosticsResultFragment) selected(player);
		results.onTradeInfoReceived(null);
		assertTrue(((TextView) results.getView().findViewById(R.id.result_current_value)).getText().toString().contains("175"));
		assertTrue(((TextView) results.getView().findViewById(R.id.result_estimated_value)).getText().toString().contains("350"));
	}

	private void storePrice(String feature, String price)
	{
		Outcome outcome = new Outcome();
		outcome.feature = feature;
		outcome.state = Outcome.State.SUCCESS;
		outcome.setValue(TradeConstants.TRADE_IN_VALUE_PRICE, price);
		outcome.setValue(TradeConstants.TRADE_IN_VALUE_CURRENCY_CODE, "USD");
		OutcomeEvent.storeOutcome(context, outcome);
	}

	/** As the config parser does when the server's config enables the feature. */
	private void enable()
	{
		Hub.getSettings(context).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED);
		Hub.getInstance(context).initialise();
	}

	private PlayerActivity startNext() throws Exception
	{
		Intent intent = shadowOf(context).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		settle();
		return player;
	}

	/** Lets the posted player work and the events raised on the hub's threads run. */
	private void settle() throws InterruptedException
	{
		for (int i = 0; i < 10; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment selected(PlayerActivity player)
	{
		for (Fragment fragment : player.getSupportFragmentManager().getFragments())
			if (fragment instanceof PlayerBaseFragment && ((PlayerBaseFragment) fragment).isSelected())
				return fragment;
		return null;
	}

	private static String text(RecyclerView list, int row, int id)
	{
		View view = list.getChildAt(row).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
