package com.fenvilix.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Binder;
import android.os.IInterface;
import android.telephony.SmsManager;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.SmsType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderTest
{
	Application app;
	SettingsAdapter settings;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
		phoneCanSendSms();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		settings = new SettingsAdapter(app);
		settings.setTagCode("TAG42");
		settings.setActivationNumber("+15550100");
	}

	@Test
	public void activationMessageGoesToTheActivationNumber()
	{
		settings.setSmsAllowed(true);

		new SmsSender(app, SmsType.ActivationMsg).createAndSendMessage();

		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+15550100", sent.getDestinationAddress());
		String text = String.join("", sent.getParts());
		assertTrue(text, text.startsWith(SmsSender.YGIB_ACTIVATION) && text.endsWith(" TAG:TAG42"));
	}

	@Test
	public void nothingIsSentWhereSmsIsNotAllowed()
	{
		settings.setSmsAllowed(false);

		new SmsSender(app, SmsType.SyncMsg).createAndSendMessage();

		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	/** Robolectric's SDK 35 phone has no SMS service, which SmsManager.divideMessage asks for */
	private static void phoneCanSendSms() throws Exception
	{
		final Class<?> iSms = Class.forName("com.android.internal.telephony.ISms");
		final Binder binder = new Binder();
		Object service = Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[] {iSms}, new InvocationHandler()
		{
			@Override
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				if (method.getName().equals("asBinder"))
					return binder;
				return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
			}
		});
		ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) iSms, (IInterface) service);
	}
}
