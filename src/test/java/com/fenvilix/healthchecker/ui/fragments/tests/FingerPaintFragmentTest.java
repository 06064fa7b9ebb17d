package com.fenvilix.healthchecker.ui.fragments.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.TestStateStorage;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerPaintFragmentTest
{
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		Hub.getSettings(context).setTagCode("TAG11");
		Hub.getSettings(context).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED);
		Hub.getInstance(context).initialise();
	}

	@Test
	public void aHalfPaintedScreenThatIsSkippedFailsAndAFullyPaintedOnePasses() throws Exception
	{
		PlayerActivity player = startTouchTest();
		paint(selected(player).getView().findViewById(R.id.drawingview), 0.5f);
		pass(2000);
		// "finished?" yes, then "not fully painted": skip
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pass(0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		pass(0);
		assertTrue(player.isFinishing());
		assertEquals("TRUE", DiagnosticsSession.get(context).getUsageResults().getLcdBroken());

		player = startTouchTest();
		paint(selected(player).getView().findViewById(R.id.drawingview), 1f);
		pass(2000);
		assertTrue(player.isFinishing());
		assertEquals("FALSE", DiagnosticsSession.get(context).getUsageResults().getLcdBroken());
		assertTrue(new TestStateStorage(context).hasTouchTestRan());
	}

	/** The touch test as the DeviceHealth scene starts it: its intro, then GO. */
	private PlayerActivity startTouchTest() throws Exception
	{
		assertTrue(Hub.getInstance(context).launch("DeviceHealth", "TOUCHTESTONLY"));
		Intent intent = shadowOf(context).getNextStartedActivity();
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		pass(0);
		selected(player).getView().findViewById(R.id.intro_go_button).performClick();
		pass(0);
		assertTrue(selected(player) instanceof FingerPaintFragment);
		return player;
	}

	/** Strokes across the view, row after row, over the given share of its height. */
	private static void paint(View view, float share)
	{
		int width = view.getWidth();
		int height = (int) (view.getHeight() * share);
		for (int y = 0; y < height + 40; y += 40)
		{
			long down = SystemClock.uptimeMillis();
			int row = Math.min(y, height - 1);
			view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, row, 0));
			for (int x = 20; x <= width; x += 20)
				view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, row, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, width, row, 0));
		}
	}

	/** Lets the phone's clock run on, then the events raised on the hub's threads. */
	private static void pass(long millis) throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		for (int i = 0; i < 10; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static Fragment selected(PlayerActivity player)
	{
		for (Fragment fragment : player.getSupportFragmentManager().getFragments())
			if (fragment instanceof PlayerBaseFragment && ((PlayerBaseFragment) fragment).isSelected())
				return fragment;
		return null;
	}
}
