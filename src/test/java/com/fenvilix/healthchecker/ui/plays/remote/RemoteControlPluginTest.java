package com.fenvilix.healthchecker.ui.plays.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.SecondPhone;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.ui.plays.Events.LaunchComplete;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.stubs.relay.RelayServer;
import com.fenvilix.stubs.server.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone under test runs the buddy target play; the buddy phone runs the app's buddy play in a
 * second JVM (BuddyPhone), paired by the QR code's text through the relay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteControlPluginTest
{
	private RelayServer relay;
	private final BackendServer server = new BackendServer();
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		relay = RelayServer.open();
		server.start();
		Hub.getSettings(context).setTagCode("TARGET1");
		Hub.getSettings(context).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED);
		Hub.getSettings(context).setAttribute(RemoteControlPlugin.PARAM_RELAY_URL, relay.getUrl());
		new DiagnosticsSettingsAdapter(context).setBuddyEnabled(true);
		DiagnosticsSession.get(context);
	}

	@After
	public void tearDown() throws Exception
	{
		relay.stop(2000);
		server.stop();
	}

	@Test
	public void buddyPairsFromTheQrCodeAndItsVerdictBecomesTheGlassResult() throws Exception
	{
		Intent intent = new Intent(context, PlayerActivity.class)
				.putExtra(PlayerActivity.PLAYER_PLAY, TestLauncher.getTestPlay(context, TestType.DEVICE_BUDDY_TARGET, LaunchComplete.class));
		PlayerActivity target = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		ImageView qrCode = (ImageView) target.findViewById(R.id.qrcode);
		for (int i = 0; i < 50 && (qrCode.getVisibility() != View.VISIBLE || qrCode.getDrawable() == null); i++)
			settle();

		String code = Phone.readQrCode(qrCode);
		assertTrue(code, code.startsWith("TARGET1:"));

		// the buddy phone runs the app's buddy play in a second process: it pairs from the code's
		// text, sends START, follows the target to detection, captures its screen and accepts the
		// server's verdict (BuddyPhone)
		Process buddyPhone = buddyPhone(code);
		long deadline = System.nanoTime() + Duration.ofMinutes(5).toNanos();
		while (buddyPhone.isAlive() && System.nanoTime() < deadline)
			settle();
		buddyPhone.destroyForcibly().waitFor();
		assertEquals(new String(Files.readAllBytes(BUDDY_LOG.toPath())), 0, buddyPhone.exitValue());
		settle();
		// the buddy's detection found the target's marker, photographed its screen, had the server
		// rate it and the buddy's user accepted the verdict
		assertEquals(1, server.getDiagnostics("TARGET1").getAsJsonArray("ScreenTests").size());
		assertEquals("CONCLUSION_SCREEN", target.getPart().getName());
		assertFalse(DiagnosticsSession.get(context).getUsageResults().isScreenCracked());
		assertEquals(TestConstants.STATE_PASSED, new TestResultProvider(context).getScreenTestResult().getState());
	}

	private static final File BUDDY_LOG = new File("target/buddy-phone.log");

	/** A second JVM running BuddyPhone on the test class path, with this JVM's Robolectric set-up. */
	private Process buddyPhone(String code) throws Exception
	{
		return SecondPhone.of(BuddyPhone.class, "buddy.relay=" + relay.getUrl(), "buddy.qr=" + code, "buddy.diagnostics=" + server.getUrl())
				.redirectOutput(BUDDY_LOG).start();
	}

	private static void settle() throws InterruptedException
	{
		for (int i = 0; i < 5; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(40);
		}
	}
}
