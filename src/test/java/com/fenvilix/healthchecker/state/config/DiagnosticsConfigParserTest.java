package com.fenvilix.healthchecker.state.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsConfigParserTest
{
	private static final String CONFIG = "{\"Components\": ["
			+ "{\"Name\": \"DeviceHealth\", \"Enabled\": true, \"Features\": ["
			+ " {\"Feature\": \"Diagnostics_TradeIn\", \"Enabled\": true}, {\"Feature\": \"Mirror\", \"Enabled\": false},"
			+ " {\"Feature\": \"Buddy\", \"Enabled\": true},"
			+ " {\"Feature\": \"Crack_detection_threshold\", \"Enabled\": true, \"Properties\": {\"Percentage\": 2.5}}]},"
			+ "{\"Name\": \"Diagnostics\", \"Enabled\": true, \"Features\": ["
			+ " {\"Feature\": \"BatteryMinPercentage\", \"Enabled\": true, \"Properties\": {\"Time\": \"20\"}},"
			+ " {\"Feature\": \"BatteryUptime\", \"Enabled\": true, \"Properties\": {\"Time\": \"48\"}}]}]}";

	@Test
	public void serverConfigSetsTheDiagnosticsSettingsTheChecksUse() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();
		// the phone's /data partition
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		// as the DeviceHealth and Diagnostics features subscribe them
		Hub.getInstance(context).events().subscribe(new DeviceHealthConfigParser()).subscribe(new DiagnosticsConfigParser());
		DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);

		new ConfigParser(context).parse(GsonProvider.getGson().fromJson(CONFIG, ConfigDTO.class));
		for (int i = 0; i < 100 && (settings.getBatteryUptimeCutoff() == null || settings.getThresholdValue() != 2.5f); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(settings.tradeEnabled());
		assertTrue(settings.isBuddyEnabled());
		assertFalse(settings.isMirrorTestEnabled());
		assertTrue(settings.isCrackThresholdEnabled());
		assertEquals(2.5f, settings.getThresholdValue(), 0f);
		assertEquals(20, (int) settings.getBatteryPercentageCutoff());
		assertEquals(48, (int) settings.getBatteryUptimeCutoff());

		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
		assertEquals(false, new UsageSummaryManager().create(context).getBatteryHoldingCharge());
	}
}
