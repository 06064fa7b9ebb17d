package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.core.multidevice.features.registration.fragments.ChooseDeviceFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.LogInFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.PhoneNumberFragment;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogInSceneTest
{
	private final Phone phone = new Phone();
	private PlayerActivity player;
	private String oldPhone;

	@Before
	public void openLogIn() throws Exception
	{
		phone.start("{}");
		oldPhone = phone.server.device("Old phone", "M1");
		player = phone.openGateway();
		Phone.click(Phone.part(player), R.id.login_button);
	}

	@After
	public void tearDown()
	{
		phone.stop();
	}

	private ChooseDeviceFragment logIn(String password) throws Exception
	{
		phone.server.user("ann@example.com", "secret", oldPhone);
		LogInFragment logIn = phone.waitForPart(player, LogInFragment.class);
		Phone.type(logIn, R.id.email_address, "ann@example.com");
		Phone.type(logIn, R.id.password, password);
		Phone.click(logIn, R.id.submit_button);
		return password.equals("secret") ? phone.waitForPart(player, ChooseDeviceFragment.class) : null;
	}

	@Test
	public void emailLogInListsTheAccountsDevicesAndTakingOneOverMakesItThisDeviceThenGoesHome() throws Exception
	{
		ChooseDeviceFragment devices = logIn("secret");
		final RecyclerView list = (RecyclerView) devices.getView().findViewById(R.id.listOfDevices);
		phone.until(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return list.getChildCount() == 1;
			}
		});
		assertEquals("Old phone", ((TextView) list.getChildAt(0)).getText().toString());
		assertTrue(Hub.getSettings(phone.app).getRegistered());

		list.getChildAt(0).performClick();
		phone.next(DashBoardPlayer.class);
		ISettings settings = Hub.getSettings(phone.app);
		assertEquals(oldPhone, settings.getTagCode());
		assertTrue(settings.getActivated());
		assertTrue(phone.server.getDevice(oldPhone).has("AppVersion"));
	}

	@Test
	public void addingThisDeviceInsteadGoesOnToThePhoneDetails() throws Exception
	{
		Phone.click(logIn("secret"), R.id.add_device_view);

		phone.waitForPart(player, PhoneNumberFragment.class);
		assertEquals("", Hub.getSettings(phone.app).getTagCode());
	}

	@Test
	public void aWrongPasswordIsRefusedWithLoginFailed() throws Exception
	{
		logIn("wrong");

		assertEquals(phone.app.getString(com.fenvilix.R.string.registration__login_failed), phone.alert());
		assertFalse(Hub.getSettings(phone.app).getRegistered());
		assertTrue(Phone.part(player) instanceof LogInFragment);
	}

	@Test
	public void googleLogInOfAnAccountWithoutDevicesGoesOnToThePhoneDetails() throws Exception
	{
		phone.server.user("bob@gmail.example", null);
		Phone.click(phone.waitForPart(player, LogInFragment.class), R.id.sign_in_google_button);
		phone.signInWithGoogle(player, "bob@gmail.example");

		phone.waitForPart(player, PhoneNumberFragment.class);
		assertTrue(Hub.getSettings(phone.app).getRegistered());
		assertEquals("bob@gmail.example", new LoginDao(phone.app).getSignedIn().email);
	}
}
