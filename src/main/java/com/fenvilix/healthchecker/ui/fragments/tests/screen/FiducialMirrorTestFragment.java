package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import boofcv.android.ConvertBitmap;
import boofcv.core.encoding.ConvertNV21;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsReporter;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.fiducial.FiducialProcessor;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.FiducialInterface;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.mirrortest.FiducialProcessHelper;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestImageUploadHelper;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;
import com.fenvilix.healthchecker.session.types.CvDetectorOutputView;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;

import georegression.struct.point.Point2D_F32;

import java.io.ByteArrayOutputStream;

/**
 * The mirror screen test. The screen shows the fiducial marker; the front camera sees it in a
 * mirror and FiducialProcessor finds it and the device outline around it. Once the marker has been
 * seen in a row of frames, WhiteService turns the screen white, the next frame is cropped to the
 * device and uploaded, and the server's verdict becomes the DEVICE_SCREEN result.
 */
public class FiducialMirrorTestFragment extends PlayerBaseFragment implements FiducialInterface, Camera.PreviewCallback, SurfaceHolder.Callback, TestResultBus.ScreenTestResultInterface {

    private static final String TAG = "MirrorTest";
    static final String WHITE_SERVICE_IS_READY = "WHITE_SERVICE_IS_READY";
    /** frames in a row with the marker before the picture is taken */
    static final int STEADY_FRAMES = 3;
    static final int DOWNSAMPLE = 2;
    static final long TIMEOUT_MS = 30000;

    private View view;
    private TextView feedback;
    private SurfaceView preview;
    private CvDetectorOutputView outputView;
    private Handler handler;

    private Camera camera;
    private Camera.CameraInfo cameraInfo;
    private FiducialProcessor processor;
    private int previewWidth;
    private int previewHeight;
    private byte[] lastFrame;

    private int steadyFrames;
    private boolean capturing;
    private Point2D_F32[] deviceCorners;
    private Point2D_F32 targetCentre;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            showTimeoutDialog();
        }
    };

    private final BroadcastReceiver whiteReady = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            takePicture();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mirror_test, container, false);
        feedback = (TextView) view.findViewById(R.id.feedback);
        preview = (SurfaceView) view.findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);
        // The detector's view has no layout constructor, so it is added here over the preview.
        outputView = new CvDetectorOutputView(context);
        ((ViewGroup) view.findViewById(R.id.output_frame)).addView(outputView);
        handler = new Handler(Looper.getMainLooper());
        return view;
    }

    @Override
    public void selected() {
        super.selected();
        AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.MIRROR_TEST_STARTED);
        TestResultBus.subscribeToTestResults(this);
        LocalBroadcastManager.getInstance(context).registerReceiver(whiteReady, new IntentFilter(WHITE_SERVICE_IS_READY));
        ScreenTestUxHelper.adjustScreenBrightness(getActivity(), 1f);
        steadyFrames = 0;
        capturing = false;
        setFeedback(R.string.health_checker__mirror_hold_to_mirror);
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            startCamera();
        } else {
            PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
        }
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    @Override
    public void unSelected() {
        super.unSelected();
        handler.removeCallbacksAndMessages(null);
        TestResultBus.unsubscribeFromTestResults(this);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(whiteReady);
        context.stopService(new Intent(context, WhiteService.class));
        ScreenTestUxHelper.restoreScreenBrightness(getActivity());
        stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isSelected() && PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            startCamera();
        }
    }

    /**
     * Opens the front camera and starts the processor on its preview; without a front camera the
     * first one is used.
     */
    private void startCamera() {
        if (camera != null) {
            return;
        }
        int id = 0;
        cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                id = i;
                break;
            }
        }
        Camera.getCameraInfo(id, cameraInfo);
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "No camera: " + e);
            setFeedback(R.string.health_checker__something_went_wrong);
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;

        processor = new FiducialProcessor();
        processor.setDownsampleFactor(DOWNSAMPLE);
        processor.setDisplayMetrics(getResources().getDisplayMetrics());
        processor.setCallback(this);
        processor.updateScreenLocation(view.findViewById(R.id.marker));
        processor.init(outputView, camera, cameraInfo, cameraInfo.orientation);
        outputView.setProcessing(processor);

        camera.setPreviewCallback(this);
        if (preview.getHolder().getSurface() != null && preview.getHolder().getSurface().isValid()) {
            surfaceCreated(preview.getHolder());
        }
        camera.startPreview();
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (processor != null) {
            processor.stopProcessing();
            processor.teardown();
            processor = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (Exception e) {
                Log.e(TAG, "Preview display: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Every frame is kept for the picture; the processor gets it at the reduced size it declared.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        lastFrame = data;
        FiducialProcessor processor = this.processor;
        if (processor != null && !capturing) {
            processor.convertPreview(FiducialProcessHelper.halfYUV420(data, previewWidth, previewHeight), camera);
        }
    }

    // region FiducialInterface: called on the processor's thread

    @Override
    public void fiducialNotFound() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!capturing) {
                    steadyFrames = 0;
                    setFeedback(R.string.health_checker__mirror_hold_to_mirror);
                }
            }
        });
    }

    @Override
    public void fiducialHasDeviceLocation(Point2D_F32[] corners, Point2D_F32 centre) {
        final Point2D_F32[] full = new Point2D_F32[corners.length];
        for (int i = 0; i < corners.length; i++) {
            full[i] = new Point2D_F32(corners[i].x * DOWNSAMPLE, corners[i].y * DOWNSAMPLE);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                deviceCorners = full;
            }
        });
    }

    @Override
    public void fiducialHasTarget(Point2D_F32[] corners, final Point2D_F32 centre) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (capturing || deviceCorners == null) {
                    return;
                }
                targetCentre = new Point2D_F32(centre.x * DOWNSAMPLE, centre.y * DOWNSAMPLE);
                setFeedback(R.string.health_checker__device_keep_still);
                if (++steadyFrames >= STEADY_FRAMES) {
                    capture();
                }
            }
        });
    }

    // endregion

    /**
     * The screen goes white first; WhiteService says when it is, and the picture is taken then.
     */
    private void capture() {
        capturing = true;
        handler.removeCallbacks(timeout);
        setFeedback(R.string.health_checker__device_taking_picture);
        context.startService(new Intent(context, WhiteService.class));
    }

    /**
     * The last frame, turned the way the processor saw it and cropped to the device outline, is
     * uploaded; the answer comes back through TestResultBus.
     */
    private void takePicture() {
        if (!capturing || lastFrame == null) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
        ConvertBitmap.boofToBitmap(ConvertNV21.nv21TPlanarRgb_U8(lastFrame, previewWidth, previewHeight, null), frame, null);

        // The same flips as the processor's: a front camera is mirrored, a 270 degree one is
        // turned over as well.
        boolean front = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        boolean turned = cameraInfo.orientation == 270;
        Matrix matrix = new Matrix();
        matrix.preScale(front && turned ? 1f : (front || turned) ? -1f : 1f, turned ? -1f : 1f);
        frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, false);

        Bitmap device = new FiducialProcessHelper().cropping(true).cropBitmapToDevice(frame, deviceCorners, targetCentre);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        device.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        setFeedback(R.string.health_checker__analysing_image);
        new ScreenTestImageUploadHelper(context)
                .width(device.getWidth())
                .height(device.getHeight())
                .images(deviceCorners, targetCentre)
                .captureAndUpload(jpeg.toByteArray());
    }

    @Override
    public void onScreenTestResult(ImageInfo result) {
        context.stopService(new Intent(context, WhiteService.class));
        DiagnosticsSession.get(context).setImageInfo(result);

        TestResult testResult = new TestResult(TestResultType.DEVICE_SCREEN);
        if (result.getExceptions() != null && !result.getExceptions().isEmpty() || result.isCracked() == null) {
            testResult.setState(TestConstants.STATE_INDETERMINATE);
        } else {
            testResult.setState(result.isCracked() ? TestConstants.STATE_FAILED : TestConstants.STATE_PASSED);
        }
        new TestStateStorage(context).setScreenTestRan(true);
        TestResultBus.onTestResult(testResult);

        getPlayer().nav().goNext();
    }

    @Override
    public void onScreenTestResultFailed() {
        context.stopService(new Intent(context, WhiteService.class));
        capturing = false;
        steadyFrames = 0;
        setFeedback(R.string.health_checker__analysing_failed);
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    @Override
    public void onTestResult(TestResult testResult) {
    }

    private void showTimeoutDialog() {
        AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.MIRROR_TIMEOUT_DIALOG_DISPLAYED);
        new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                .setCancelable(false)
                .setMessage(R.string.health_checker__mirror_timeout)
                .setPositiveButton(R.string.health_checker__mirror_keep_trying, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.MIRROR_TIME_EXTEND);
                        handler.postDelayed(timeout, TIMEOUT_MS);
                    }
                })
                .setNegativeButton(R.string.common__skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.MIRROR_SKIP);
                        getPlayer().nav().cancel();
                    }
                })
                .show();
    }

    private void setFeedback(int text) {
        if (feedback != null) {
            feedback.setText(text);
        }
    }
}
