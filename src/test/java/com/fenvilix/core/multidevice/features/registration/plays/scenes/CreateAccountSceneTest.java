package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.core.multidevice.features.registration.fragments.CreateAccountFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.PhoneNumberFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.RegistrationSuccessFragment;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountSceneTest
{
	private final Phone phone = new Phone();
	private PlayerActivity player;

	@Before
	public void openCreateAccount() throws Exception
	{
		phone.start("{}");
		player = phone.openGateway();
		Phone.click(Phone.part(player), R.id.create_button);
	}

	@After
	public void tearDown()
	{
		phone.stop();
	}

	@Test
	public void emailSignUpThenDeviceDetailsRegisterThisDeviceOnTheAccountAndEndOnTheDashboard() throws Exception
	{
		CreateAccountFragment account = phone.waitForPart(player, CreateAccountFragment.class);
		Phone.type(account, R.id.email_address, "ann@example.com");
		Phone.type(account, R.id.password, "secret");
		Phone.click(account, R.id.submit_button);

		PhoneNumberFragment details = phone.waitForPart(player, PhoneNumberFragment.class);
		ISettings settings = Hub.getSettings(phone.app);
		assertTrue(settings.getRegistered());
		assertEquals("ann@example.com", new LoginDao(phone.app).getSignedIn().email);
		Phone.type(details, R.id.device_name_edittext, "Kitchen phone");
		Phone.click(details, com.fenvilix.R.id.next_button);

		Phone.click(phone.waitForPart(player, RegistrationSuccessFragment.class), R.id.submit_button);
		phone.next(DashBoardPlayer.class);
		String tagCode = settings.getTagCode();
		assertEquals("Kitchen phone", phone.server.getDevice(tagCode).get("Name").getAsString());
		assertEquals(tagCode, phone.server.getUser("ann@example.com").getAsJsonArray("Devices").get(0).getAsString());
		assertFalse(TextUtils.isEmpty(settings.getSubscriptionId()));
		assertTrue(player.isFinishing());
	}

	@Test
	public void anExistingAccountIsRefusedWithItsOwnMessage() throws Exception
	{
		phone.server.user("ann@example.com", "other");
		CreateAccountFragment account = phone.waitForPart(player, CreateAccountFragment.class);
		Phone.type(account, R.id.email_address, "ann@example.com");
		Phone.type(account, R.id.password, "secret");
		Phone.click(account, R.id.submit_button);

		assertEquals(phone.app.getString(com.fenvilix.R.string.registration__account_exists_error), phone.alert());
		assertFalse(Hub.getSettings(phone.app).getRegistered());
		assertTrue(Phone.part(player) instanceof CreateAccountFragment);
	}

	@Test
	public void googleSignUpMakesTheAccountOfTheIdTokensEmail() throws Exception
	{
		Phone.click(phone.waitForPart(player, CreateAccountFragment.class), R.id.sign_in_google_button);
		phone.signInWithGoogle(player, "bob@gmail.example");

		phone.waitForPart(player, PhoneNumberFragment.class);
		JsonObject user = phone.server.getUser("bob@gmail.example");
		assertTrue(user.get("Google").getAsBoolean());
		assertTrue(Hub.getSettings(phone.app).getRegistered());
		assertEquals("bob@gmail.example", new LoginDao(phone.app).getSignedIn().email);
	}
}
