package com.fenvilix.healthchecker.ui.plays.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.camera.CameraView;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.Events.LaunchComplete;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;

import java.lang.reflect.Field;
import java.time.Duration;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * The buddy phone, run by RemoteControlPluginTest in a second JVM (not a *Test: surefire leaves it
 * alone). It runs the app's buddy play against the relay in -Dbuddy.relay and is handed the
 * target's QR text in -Dbuddy.qr the way the ZBar scanner hands a scan to its result handler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuddyPhone
{
	@Test
	public void pairsFromTheScannedCodeAndFollowsTheTargetToDetection() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();
		Hub.getSettings(context).setTagCode("BUDDY1");
		Hub.getSettings(context).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED);
		Hub.getSettings(context).setAttribute(RemoteControlPlugin.PARAM_RELAY_URL, System.getProperty("buddy.relay"));
		new DiagnosticsSettingsAdapter(context).setBuddyEnabled(true);
		shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
		Camera.CameraInfo rear = new Camera.CameraInfo();
		rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, rear);

		Intent intent = new Intent(context, PlayerActivity.class)
				.putExtra(PlayerActivity.PLAYER_PLAY, TestLauncher.getTestPlay(context, TestType.DEVICE_BUDDY_BUDDY, LaunchComplete.class));
		PlayerActivity buddy = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		settle();
		assertEquals("BUDDY_BUDDY", buddy.getPart().getName());

		// the scanner decodes with native ZBar; its result goes to the handler the reader set
		ZBarScannerView scanner = (ZBarScannerView) buddy.findViewById(R.id.zbar_scanner_view);
		Result scan = new Result();
		scan.setContents(System.getProperty("buddy.qr"));
		((ZBarScannerView.ResultHandler) field(scanner, "mResultHandler")).handleResult(scan);

		// START goes out once the socket is open; the target's ack of it moves this phone on
		for (int i = 0; i < 60 && !"DETECTION_SCREEN".equals(buddy.getPart().getName()); i++)
			settle();
		assertEquals("DETECTION_SCREEN", buddy.getPart().getName());
		assertEquals(System.getProperty("buddy.qr").split(":")[0], buddy.getScratchPad().get("TAG_CODE_KEY"));

		// the camera runs; its first preview frame goes to DiagLib.createFrame, whose class loads the
		// absent native opencv_java3 and diag-lib: the buddy's own code stops here
		CameraView cameraView = (CameraView) buddy.findViewById(R.id.camera_view);
		Camera camera = (Camera) field(cameraView.getCameraController(), "camera");
		// a phone's camera reports its view angles, which the detector's set-up reads
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("horizontal-view-angle", "60");
		parameters.set("vertical-view-angle", "45");
		camera.setParameters(parameters);
		Camera.Size preview = parameters.getPreviewSize();
		try
		{
			shadowOf(camera).invokePreviewCallback(new byte[preview.width * preview.height * 3 / 2]);
			fail("frame conversion ran without libdiag-lib");
		}
		catch (LinkageError expected)
		{
			System.out.println("BUDDY STOPS AT NATIVE FRAME CONVERSION: " + expected);
		}
	}

	private static Object field(Object owner, String name) throws Exception
	{
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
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
