package com.fenvilix.common.settings.security.dialogfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.EditText;

import com.fenvilix.R;
import com.fenvilix.common.settings.security.base.IDialogCallback;
import com.fenvilix.common.state.SettingsAdapter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterPinDialogTest
{
	FragmentActivity activity;
	SettingsAdapter settings;
	Boolean result;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		settings = new SettingsAdapter(activity);
		settings.setPin("2468");
		settings.setFailedPinAttempts(0);
		result = null;
	}

	@Test
	public void rightPinUnlocks()
	{
		Dialog dialog = show().getDialog();

		type(dialog, "2468");

		assertEquals(Boolean.TRUE, result);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void thirdWrongPinLocksForThirtySeconds()
	{
		EnterPinDialog pin = show();
		Dialog dialog = pin.getDialog();

		type(dialog, "1111");
		type(dialog, "1357");
		assertNull(countdown());
		type(dialog, "9999");

		assertNull(result);
		assertEquals(3, settings.getFailedPinAttempts());
		Dialog lock = countdown().getDialog();
		assertTrue(lock.isShowing());
		assertFalse(dialog.isShowing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(0, settings.getFailedPinAttempts());
		assertEquals(0L, settings.getCountdown());
		assertFalse(lock.isShowing());
	}

	@Test
	public void lockedPinOpensTheCountdownInstead()
	{
		settings.setFailedPinAttempts(3);

		show();

		assertTrue(countdown().getDialog().isShowing());
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("pin"));
	}

	@Test
	public void wrongPinsCountAcrossReopening()
	{
		Dialog dialog = show().getDialog();
		type(dialog, "1111");
		type(dialog, "1357");
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();

		type(show().getDialog(), "9999");

		assertEquals(3, settings.getFailedPinAttempts());
		assertTrue(countdown().getDialog().isShowing());
	}

	@Test
	public void lockoutLeavesNoShowWhenLockedFlagOnTheActivity()
	{
		settings.setFailedPinAttempts(3);

		show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	private EnterPinDialog show()
	{
		EnterPinDialog pin = EnterPinDialog.newInstance(new IDialogCallback()
		{
			@Override
			public void dialogCallback(boolean success, int requestCode)
			{
				result = success;
			}
		});
		pin.show(activity.getSupportFragmentManager(), "pin");
		shadowOf(Looper.getMainLooper()).idle();
		return pin;
	}

	private void type(Dialog dialog, String digits)
	{
		int[] ids = {R.id.pin_one, R.id.pin_two, R.id.pin_three, R.id.pin_four};
		for (int i = 0; i < 4; i++)
			((EditText) dialog.findViewById(ids[i])).setText(digits.substring(i, i + 1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CountdownDialog countdown()
	{
		return (CountdownDialog) activity.getSupportFragmentManager().findFragmentByTag(CountdownDialog.class.getSimpleName());
	}
}
