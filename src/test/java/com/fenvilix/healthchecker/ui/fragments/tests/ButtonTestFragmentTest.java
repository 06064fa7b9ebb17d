package com.fenvilix.healthchecker.ui.fragments.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.metrics.upload.UploadService;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.stubs.server.BackendServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ButtonTestFragmentTest
{
	private final BackendServer server = new BackendServer();
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		String url = server.start();
		Hub.getSettings(context).setServerUrl(url).setDiagnosticsUrl(url).setTagCode("TAG11");
		Hub.getSettings(context).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED);
		Hub.getInstance(context).initialise();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void buttonTestsRecordPassesAndFailuresThatTheResultsShowAndTheServerGets() throws Exception
	{
		assertTrue(Hub.getInstance(context).launch("DeviceHealth", "BUTTONTESTSONLY"));
		PlayerActivity player = startNext();

		// volume up: the key is pressed
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		pass(1500);
		// volume down: nothing is pressed, so the countdown fails it and the user skips
		pass(6000);
		ButtonTestFragment volumeDown = (ButtonTestFragment) selected(player);
		assertEquals("VOLUMEDOWNBUTTON", volumeDown.getCurrentTest());
		assertEquals(context.getString(R.string.health_checker__fail),
				((TextView) volumeDown.getView().findViewById(R.id.test_result_pass)).getText().toString());
		volumeDown.getView().findViewById(R.id.button_test_skip_button).performClick();
		pass(0);
		// power: the screen goes off
		assertEquals("POWERBUTTON", ((ButtonTestFragment) selected(player)).getCurrentTest());
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		pass(1500);
		// home: the app never leaves the foreground
		pass(6000);
		selected(player).getView().findViewById(R.id.button_test_skip_button).performClick();
		pass(0);
		assertTrue(player.isFinishing());

		UsageSummary results = DiagnosticsSession.get(context).getUsageResults();
		assertEquals("PASS", results.getVolumeUpButtonFunctional());
		assertEquals("FAIL", results.getVolumeDownButtonFunctional());
		assertEquals("PASS", results.getPowerButtonFunctional());
		assertEquals("FAIL", results.getHomeButtonFunctional());

		assertTrue(Hub.getInstance(context).launch("DeviceHealth"));
		RecyclerView list = (RecyclerView) selected(startNext()).getView().findViewById(R.id.test_results_recycler);
		list.getChildAt(0).performClick();
		pass(0);
		assertEquals(context.getString(R.string.health_checker__working_ok), row(list, R.string.health_checker__volumeup_button_test));
		assertEquals(context.getString(R.string.health_checker__test_result_fail), row(list, R.string.health_checker__volumedown_button_test));

		Robolectric.buildIntentService(UploadService.class).create().handleIntent();
		String sent = server.getDiagnostics("TAG11").get("Summaries").toString();
		assertTrue(sent, sent.contains("\"volumeUpButtonFunctional\":\"PASS\""));
		assertTrue(sent, sent.contains("\"volumeDownButtonFunctional\":\"FAIL\""));
	}

	@Test
	public void powerPassStaysWhenTheScreenTurnsBackOnBeforeTheNextTest() throws Exception
	{
		assertTrue(Hub.getInstance(context).launch("DeviceHealth", "BUTTONTESTSONLY"));
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
				shadowOf(context).getNextStartedActivity()).setup();
		PlayerActivity player = controller.get();
		pass(0);
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		pass(1500);
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		pass(1500);
		// power: the screen goes off, which passes the test, and on again while the pass is shown
		assertEquals("POWERBUTTON", ((ButtonTestFragment) selected(player)).getCurrentTest());
		controller.pause();
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		pass(0);
		controller.resume();
		// home: the app never leaves the foreground
		pass(1500);
		pass(6000);
		selected(player).getView().findViewById(R.id.button_test_skip_button).performClick();
		pass(0);

		assertEquals("PASS", DiagnosticsSession.get(context).getUsageResults().getPowerButtonFunctional());
	}

	/** The result text of the row with this title, scrolling the list to each row in turn. */
	private String row(RecyclerView list, int title) throws Exception
	{
		for (int i = 0; i < list.getAdapter().getItemCount(); i++)
		{
			list.scrollToPosition(i);
			pass(0);
			RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
			TextView titleView = holder.itemView.findViewById(R.id.test_result_title);
			if (titleView != null && titleView.getText().toString().equals(context.getString(title)))
				return ((TextView) holder.itemView.findViewById(R.id.test_result_result)).getText().toString();
		}
		return null;
	}

	private PlayerActivity startNext() throws Exception
	{
		Intent intent = shadowOf(context).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		pass(0);
		return player;
	}

	/** Lets the phone's clock run on, then the events raised on the hub's threads. */
	private void pass(long millis) throws InterruptedException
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
