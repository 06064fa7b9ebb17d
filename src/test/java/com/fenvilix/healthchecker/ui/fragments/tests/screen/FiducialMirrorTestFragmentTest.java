package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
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
import com.fenvilix.healthchecker.utils.FileUtils;
import com.fenvilix.stubs.server.BackendServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The test is the front camera: it hands the mirror test preview frames of the screen seen in a
 * mirror, made from the marker the app shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiducialMirrorTestFragmentTest
{
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;

	private final BackendServer server = new BackendServer();
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
		String url = server.start();
		Hub.getSettings(context).setServerUrl(url).setDiagnosticsUrl(url).setTagCode("MIRROR1");
		Hub.getSettings(context).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED);
		new DiagnosticsSettingsAdapter(context).setMirrorTestEnabled(true);
		DiagnosticsSession.get(context);

		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		Camera camera = Camera.open(0);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(WIDTH, HEIGHT);
		parameters.set("horizontal-view-angle", "60");
		parameters.set("vertical-view-angle", "47");
		camera.setParameters(parameters);
		camera.release();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void framesWithoutTheMarkerTimeOutAndOnesWithItGiveTheServersVerdict() throws Exception
	{
		PlayerActivity player = openMirrorTest();
		FiducialMirrorTestFragment test = null;
		for (Fragment fragment : player.getSupportFragmentManager().getFragments())
			if (fragment instanceof FiducialMirrorTestFragment)
				test = (FiducialMirrorTestFragment) fragment;

		byte[] white = frame(false);
		for (int i = 0; i < 6; i++)
			show(test, white);
		assertNull(whiteService());
		// nothing seen in the time allowed: the user is asked whether to keep trying
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FiducialMirrorTestFragment.TIMEOUT_MS));
		AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		byte[] marker = frame(true);
		Intent started = null;
		for (int i = 0; i < 12 && started == null; i++)
		{
			show(test, marker);
			started = whiteService();
		}
		assertNotNull(started);

		// the screen is white now, and WhiteService says so; the glass is cracked across
		for (int x = 0; x < WIDTH; x++)
			for (int y = HEIGHT / 2 - 4; y < HEIGHT / 2 + 4; y++)
				white[y * WIDTH + x] = 0;
		show(test, white);
		Robolectric.buildService(WhiteService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		for (int i = 0; i < 30 && !"SCREEN_RESULT".equals(player.getPart().getName()); i++)
			settle();

		assertEquals("SCREEN_RESULT", player.getPart().getName());
		assertEquals(1, server.getDiagnostics("MIRROR1").getAsJsonArray("ScreenTests").size());
		assertEquals(Boolean.TRUE, DiagnosticsSession.get(context).getImageInfo().isCracked());
		assertEquals(TestConstants.STATE_FAILED, new TestResultProvider(context).getScreenTestResult().getState());
		// the result shows the damage on the photo that the server rated and sent back
		assertEquals(context.getString(R.string.health_checker__screen_damage_detected), ((TextView) player.findViewById(R.id.result_textview)).getText().toString());
		assertTrue(FileUtils.getServerResultFile(context).exists());
	}

	@Test
	public void leavingTheTestGivesTheScreenItsOwnBrightnessBack() throws Exception
	{
		PlayerActivity player = openMirrorTest();
		assertEquals(1f, player.getWindow().getAttributes().screenBrightness, 0f);

		player.finish(true);
		settle();
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, player.getWindow().getAttributes().screenBrightness, 0f);
	}

	/** Opens the mirror test's play, as its launcher does. */
	private PlayerActivity openMirrorTest() throws Exception
	{
		Intent intent = new Intent(context, PlayerActivity.class)
				.putExtra(PlayerActivity.PLAYER_PLAY, TestLauncher.getTestPlay(context, TestType.DEVICE_MIRROR, LaunchComplete.class));
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		settle();
		return player;
	}

	private Intent whiteService()
	{
		for (Intent started; (started = shadowOf(context).getNextStartedService()) != null; )
			if (started.getComponent().getClassName().equals(WhiteService.class.getName()))
				return started;
		return null;
	}

	private static void show(FiducialMirrorTestFragment test, byte[] frame) throws InterruptedException
	{
		test.onPreviewFrame(frame, null);
		Thread.sleep(150);
		settle();
	}

	/** A white screen in a mirror, with the app's marker on it or not, as an NV21 preview frame. */
	private byte[] frame(boolean withMarker)
	{
		Bitmap picture = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.WHITE);
		if (withMarker)
		{
			Bitmap marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.fiducial_marker);
			marker = Bitmap.createScaledBitmap(marker, 200, 200, false);
			// a mirror shows it the wrong way round
			canvas.scale(-1f, 1f, WIDTH / 2f, 0);
			canvas.drawBitmap(marker, (WIDTH - 200) / 2f, (HEIGHT - 200) / 2f, null);
		}
		int[] pixels = new int[WIDTH * HEIGHT];
		picture.getPixels(pixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		for (int i = 0; i < pixels.length; i++)
			nv21[i] = (byte) (0.299 * Color.red(pixels[i]) + 0.587 * Color.green(pixels[i]) + 0.114 * Color.blue(pixels[i]));
		for (int i = WIDTH * HEIGHT; i < nv21.length; i++)
			nv21[i] = (byte) 128;
		return nv21;
	}

	private static void settle() throws InterruptedException
	{
		for (int i = 0; i < 5; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
	}
}
