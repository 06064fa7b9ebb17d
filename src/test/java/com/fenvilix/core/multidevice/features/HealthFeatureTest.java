package com.fenvilix.core.multidevice.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.trade.TradeFlowFragment;
import com.fenvilix.healthchecker.ui.fragments.trade.TradeResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HealthFeatureTest
{
	private static final String CONFIG = "{\"Components\": [{\"Name\": \"DeviceHealth\", \"Enabled\": true, \"Features\": ["
			+ "{\"Feature\": \"Diagnostics_TradeIn\", \"Enabled\": true}]}]}";

	@Test
	public void theServersTradeInSettingTurnsTheHealthCardIntoTheTradeFlowWhoseReportListsTheTradeTests() throws Exception
	{
		Phone phone = new Phone();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		Hub.getSettings(phone.app).setTagCode("TAG21");
		new ConfigParser(phone.app).parse(GsonProvider.getGson().fromJson(CONFIG, ConfigDTO.class));
		phone.settle();

		// as the dashboard's health card does
		assertTrue(Hub.getInstance(phone.app).launch("DeviceHealth"));
		PlayerActivity trade = phone.next(PlayerActivity.class);
		phone.waitForPart(trade, TradeFlowFragment.class).getView().findViewById(R.id.tradein_view_report_button).performClick();

		PlayerActivity report = phone.next(PlayerActivity.class);
		RecyclerView tests = (RecyclerView) phone.waitForPart(report, TradeResultFragment.class).getView().findViewById(R.id.condition_recycler_view);
		assertEquals(phone.app.getString(R.string.health_checker__touch_screen_question),
				((TextView) tests.getChildAt(0).findViewById(R.id.test_result_title)).getText().toString());
	}
}
