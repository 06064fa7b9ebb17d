package com.fenvilix.healthchecker.ui.plays.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The buddy phone, run by RemoteControlPluginTest in a second JVM (not a *Test: surefire leaves it
 * alone). It runs the app's buddy play against the relay in -Dbuddy.relay and is handed the
 * target's QR text in -Dbuddy.qr the way the ZBar scanner hands a scan to its result handler; its
 * pictures go to the diagnostics server stand-in in -Dbuddy.diagnostics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BuddyPhone.PictureCamera.class)
public class BuddyPhone
{
	@Test
	public void pairsFromTheScannedCodeAndHasTheTargetsScreenRated() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();
		Hub.getSettings(context).setTagCode("BUDDY1");
		Hub.getSettings(context).setDiagnosticsUrl(System.getProperty("buddy.diagnostics"));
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

		// the camera runs; its preview frames go through DiagLib.createFrame (DiagLibOnTheJvm on the JVM)
		// to the app's BoofCV marker detector
		CameraView cameraView = (CameraView) buddy.findViewById(R.id.camera_view);
		Camera camera = (Camera) field(cameraView.getCameraController(), "camera");
		// a phone's camera reports its view angles, which the detector's set-up reads
		Camera.Parameters parameters = camera.getParameters();
		parameters.set("horizontal-view-angle", "60");
		parameters.set("vertical-view-angle", "45");
		camera.setParameters(parameters);
		Camera.Size preview = parameters.getPreviewSize();
		Object detection = field(cameraView, "drawCallback");
		// its picture, once the target has hidden the marker: the target's white screen
		Camera.Size size = parameters.getPictureSize();
		Bitmap white = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		white.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		PictureCamera.picture = jpeg.toByteArray();
		// the target's marker, held where the device box lands in the viewfinder's band: after about a
		// second of still frames the capture starts and the target is told to hide its marker
		byte[] held = frame(preview.width, preview.height, 570, 302, 60);
		for (int i = 0; i < 40 && !(Boolean) field(detection, "startCapture"); i++)
		{
			shadowOf(camera).invokePreviewCallback(held);
			cameraView.draw(new Canvas(Bitmap.createBitmap(preview.height, preview.width, Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100); // the fragment times the hold on the real clock
		}
		assertTrue((Boolean) field(detection, "startCapture"));

		// HIDE_MARKER went out; the target hides its marker and acks, and this phone photographs its
		// screen, tells it PICTURE_TAKEN and uploads the crop to the diagnostics server, which rates it
		for (int i = 0; i < 60 && !"RESULT_SCREEN".equals(buddy.getPart().getName()); i++)
			settle();
		// the server's rating is shown; the user agrees, which sends the verdict to the target
		assertEquals("RESULT_SCREEN", buddy.getPart().getName());
		buddy.findViewById(R.id.result_agree_button).performClick();
		settle();
	}

	/** Robolectric's camera hands the JPEG callback an empty array; this one hands it the picture set here. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera
	{
		static byte[] picture;
		@RealObject
		private Camera real;

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
		{
			jpeg.onPictureTaken(picture, real);
		}
	}

	/** A camera frame (NV21, luminance first) of the target's screen showing its marker, left/top/size in frame pixels. */
	private static byte[] frame(int width, int height, int left, int top, int size)
	{
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.WHITE);
		Bitmap marker = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.fiducial_marker);
		canvas.drawBitmap(marker, null, new Rect(left, top, left + size, top + size), null);
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] nv21 = new byte[width * height * 3 / 2];
		for (int i = 0; i < pixels.length; i++)
			nv21[i] = (byte) Color.red(pixels[i]);
		Arrays.fill(nv21, pixels.length, nv21.length, (byte) 128);
		return nv21;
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
