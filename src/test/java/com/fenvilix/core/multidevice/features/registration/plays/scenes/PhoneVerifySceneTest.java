package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.core.multidevice.features.registration.fragments.PhoneNumberFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.RegistrationSuccessFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.VerifyCodeFragment;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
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
public class PhoneVerifySceneTest
{
	private final Phone phone = new Phone();
	private PlayerActivity player;
	private PhoneNumberFragment details;

	/** A registered account whose customer asks for phone validation opens the phone details. */
	@Before
	public void openPhoneDetails() throws Exception
	{
		phone.start("{}");
		phone.server.user("ann@example.com", "secret");
		Hub.getSettings(phone.app).setEmail("ann@example.com").setRegistered(true);
		new RegSettings(phone.app).setPhoneValidationOn(true);
		Hub.getInstance(phone.app).launch("Registration", "PHONEVERIFY");
		player = phone.next(PlayerActivity.class);
		details = phone.waitForPart(player, PhoneNumberFragment.class);
	}

	@After
	public void tearDown()
	{
		phone.stop();
	}

	private String error(int wrapper)
	{
		CharSequence error = ((TextInputLayout) details.getView().findViewById(wrapper)).getError();
		return error == null ? null : error.toString();
	}

	@Test
	public void theConfirmedNumberIsTextedACodeAWrongCodeIsRefusedAndTheRightOneEndsRegistration() throws Exception
	{
		Phone.type(details, R.id.prefix_edittxt, "0044");
		Phone.type(details, R.id.phone_num_edittext, "07700900123");
		Phone.click(details, com.fenvilix.R.id.next_button);

		final VerifyCodeFragment verify = phone.waitForPart(player, VerifyCodeFragment.class);
		assertEquals("+447700900123", ((TextView) verify.getView().findViewById(R.id.numDisplayText)).getText().toString());
		Phone.click(verify, R.id.confirmPhoneBtn);
		assertEquals(phone.app.getString(com.fenvilix.R.string.registration__sms_dialog_body), phone.alert());
		phone.until(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return verify.getView().findViewById(R.id.codeEditText).isEnabled();
			}
		});
		String tagCode = Hub.getSettings(phone.app).getTagCode();
		String code = phone.server.getVerificationCode(tagCode);

		Phone.type(verify, R.id.codeEditText, code.equals("000000") ? "111111" : "000000");
		Phone.click(verify, R.id.codeSubmitBtn);
		assertEquals(phone.app.getString(com.fenvilix.R.string.common__code_invalid_error), phone.alert());

		Phone.type(verify, R.id.codeEditText, code);
		Phone.click(verify, R.id.codeSubmitBtn);
		phone.waitForPart(player, RegistrationSuccessFragment.class);
		assertTrue(phone.server.getDevice(tagCode).get("PhoneNumberVerified").getAsBoolean());
		assertEquals("+447700900123", phone.server.getDevice(tagCode).get("PhoneNumber").getAsString());
		assertEquals(tagCode, phone.server.getUser("ann@example.com").getAsJsonArray("Devices").get(0).getAsString());
		assertFalse(TextUtils.isEmpty(Hub.getSettings(phone.app).getSubscriptionId()));
	}

	@Test
	public void aShortNumberOrAPrefixWithoutPlusOrDoubleZeroIsNotAccepted() throws Exception
	{
		Phone.type(details, R.id.prefix_edittxt, "+44");
		Phone.type(details, R.id.phone_num_edittext, "123");
		Phone.click(details, com.fenvilix.R.id.next_button);
		assertEquals(phone.app.getString(com.fenvilix.R.string.registration__invalid_phone_no), error(com.fenvilix.healthchecker.R.id.phone_num_wrapper));

		Phone.type(details, R.id.prefix_edittxt, "44");
		Phone.type(details, R.id.phone_num_edittext, "7700900123");
		Phone.click(details, com.fenvilix.R.id.next_button);
		assertEquals(phone.app.getString(com.fenvilix.R.string.registration__invalid_prefix_error), error(com.fenvilix.healthchecker.R.id.prefix_wrapper));

		phone.settle();
		assertTrue(Phone.part(player) instanceof PhoneNumberFragment);
		assertEquals("", new RegSettings(phone.app).getDevicePhoneNo());
	}
}
