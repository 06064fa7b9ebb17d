package com.fenvilix.core.multidevice.features;

import android.Manifest;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.Launcher;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.GatewayFragment;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.FeatureScene;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFeatureTest
{
	private final Phone phone = new Phone();

	@After
	public void tearDown()
	{
		phone.stop();
	}

	@Test
	public void firstRunShowsTheIntroWhoseContinueFetchesTheCustomerSettingsThenTheGateway() throws Exception
	{
		phone.start("{\"PhoneValidationRequired\": true, \"PhoneAsPolicy\": false}");
		shadowOf(phone.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildActivity(Launcher.class).setup();

		PlayerActivity intro = phone.next(PlayerActivity.class);
		intro.findViewById(R.id.continue_button).performClick();

		PlayerActivity gateway = phone.next(PlayerActivity.class);
		phone.waitForPart(gateway, GatewayFragment.class);
		assertTrue(intro.isFinishing());
		assertTrue(new RegSettings(phone.app).isPhoneValidationOn());
		assertEquals("0800", Hub.getSettings(phone.app).getCallCentreNo());
		assertTrue(Hub.getSettings(phone.app).getTermsAccepted());
		assertFalse(new Reminders(phone.app).hasReminder(FeatureScene.FEATURE_KEY));
	}

	@Test
	public void laterRegistersAnAnonymousDeviceWithASubscriptionAndGoesHome() throws Exception
	{
		phone.start("{}");
		new Reminders(phone.app).setReminder(FeatureScene.FEATURE_KEY, false);
		Hub.getInstance(phone.app).launch("Registration");

		PlayerActivity gateway = phone.next(PlayerActivity.class);
		Phone.click(phone.waitForPart(gateway, GatewayFragment.class), R.id.later_button);

		phone.next(DashBoardPlayer.class);
		ISettings settings = Hub.getSettings(phone.app);
		assertNotNull(phone.server.getDevice(settings.getTagCode()));
		assertFalse(TextUtils.isEmpty(settings.getSubscriptionId()));
		assertFalse(settings.getRegistered());
		assertTrue(gateway.isFinishing());
	}
}
