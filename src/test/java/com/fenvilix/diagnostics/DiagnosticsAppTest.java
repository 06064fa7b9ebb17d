package com.fenvilix.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.fenvilix.R;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.Launcher;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.trade.TradeFlowFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** The diagnostics app, under its own manifest: runs with -Pdiagnostics (see README), not in the main app's tests. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsAppTest
{
	private static final String IMEI = "356938035643809";

	@Test
	public void getStartedRegistersTheDeviceWhoseHealthCardOpensTheTradeFlowAndSendsTheImei() throws Exception
	{
		final Phone phone = new Phone();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		shadowOf(phone.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		ISettings settings = Hub.getSettings(phone.app);
		settings.setServerUrl(phone.server.start());
		phone.server.putCustomer(settings.getBrandId(), "{}", "{\"Components\": [{\"Name\": \"DeviceHealth\", \"Enabled\": true}]}", null);

		Robolectric.buildActivity(Launcher.class, phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName())).setup();
		phone.next(PlayerActivity.class).findViewById(R.id.continue_button).performClick();

		phone.next(DashBoardPlayer.class);
		final String tagCode = settings.getTagCode();
		assertNotNull(phone.server.getDevice(tagCode));
		assertEquals(settings.getSubscriptionId(), phone.server.getSubscription(tagCode).get("SubscriptionId").getAsString());

		// as the dashboard's health card does
		assertTrue(Hub.getInstance(phone.app).launch("DeviceHealth"));
		phone.waitForPart(phone.next(PlayerActivity.class), TradeFlowFragment.class);
		phone.until(() -> phone.server.getDevice(tagCode).has("IMEI"));
		assertEquals(IMEI, phone.server.getDevice(tagCode).get("IMEI").getAsString());
		assertEquals(IMEI, new DiagnosticsSettingsAdapter(phone.app).getDeviceImei());
		phone.stop();
	}
}
