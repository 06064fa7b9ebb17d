/*
 * Guides the user to hold a device inside an on-screen viewfinder, photographs it, and uploads a
 * crop for analysis. onFrame downsamples each preview frame, finds a square binary marker and
 * projects a marker-relative rectangle into frame pixels as the device outline. onDraw draws the
 * preview turned 90 degrees and uses checkHit to test that outline against a tolerance band around
 * the target. Staying in the band opens a timed capture window in which a received HIDE_MARKER
 * command takes the picture, which is then saved, cropped and uploaded. The startCapture and
 * uploading flags and the handler's delayed callbacks link these steps, and clear() resets them.
 */
package com.fenvilix.healthchecker.ui.fragments.buddy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import boofcv.abst.fiducial.FiducialDetector;
import boofcv.alg.distort.LensDistortionOps;
import boofcv.alg.geo.PerspectiveOps;
import boofcv.factory.fiducial.ConfigFiducialBinary;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.factory.filter.binary.ConfigThreshold;
import boofcv.struct.calib.CameraPinholeRadial;
import boofcv.struct.image.GrayU8;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.healthchecker.DiagLib;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.camera.CameraController;
import com.fenvilix.healthchecker.camera.CameraView;
import com.fenvilix.healthchecker.camera.Frame;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.ui.plays.remote.RemoteControlPlugin;
import com.fenvilix.healthchecker.ui.plays.remote.dto.CommandDTO;
import com.fenvilix.healthchecker.ui.plays.remote.enums.Command;
import com.fenvilix.healthchecker.ui.views.InhancePreview;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;
import com.fenvilix.healthchecker.upload.retrofit.ScreenTestsWS;
import com.fenvilix.healthchecker.utils.FileUtils;

import georegression.metric.UtilAngle;
import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point3D_F64;
import georegression.struct.se.Se3_F64;
import georegression.transform.se.SePointOps_F64;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DetectionFragment extends PlayerBaseFragment implements Frame.DrawCallback {
    /**
     * Scratch pad keys: the two multipliers stretch the viewfinder and the projected outline,
     * TAG_CODE_KEY overrides the settings tag code for the upload, and RESULT_CRACKED_KEY receives
     * the result's cracked flag.
     */
    public static final String TARGET_HEIGHT_KEY = "BUDDY_HEIGHT_KEY";
    public static final String TARGET_WIDTH_KEY = "BUDDY_WIDTH_KEY";
    public static final String TAG_CODE_KEY = "TAG_CODE_KEY";
    public static final String RESULT_CRACKED_KEY = "RESULT_CRACKED_KEY";
    public static final String TAG = "DETECTION_FRAGMENT";



    private FiducialDetector<GrayU8> detector;
    private CameraPinholeRadial intrinsic;
    protected View view;
    protected ProgressBar progress;
    protected CameraView cameraView;
    protected Snackbar snackbar;
    private Handler handler;
    private CameraController cameraController;
    private boolean permissionAsked;
    /**
     * Set once the device has been held in place. While it is true, goBack is refused and onDraw
     * skips hit testing, and a taken picture is saved and uploaded only while it is true. Volatile
     * so a write on one thread is seen on others.
     */
    volatile boolean startCapture;
    /**
     * True from the start of an upload until its callback runs; clear() resets it, which makes a
     * late success callback return early.
     */
    volatile boolean uploading;
    /**
     * Marker pose from the last frame that had a detection; it is kept between frames, but
     * drawScreen ignores it when markerWidth is -1.
     */
    Se3_F64 markerToCamera;
    /**
     * Time in milliseconds when the outline first entered the band; 0 means no countdown is
     * running.
     */
    private long countdownStart;
    /**
     * Downsampled gray copy of each frame that the detector reads; allocated on the first frame
     * and, since nothing in this class resets it, reused afterwards.
     */
    GrayU8 image;
    /**
     * -1 marks a frame with no detection.
     */
    double markerWidth;
    private Paint paintScreen;
    int notFoundFrameCount;
    /**
     * Last projected outline in frame pixels, or null when none has been seen recently; onDraw
     * passes it to checkHit.
     */
    RectF device;
    /**
     * Canvas-to-frame scale, computed on the first onDraw and cached.
     */
    Float scale;
    float targetWidthMultiplier;
    float targetHeightMultiplier;


    private float PreviewYOffSet = 0;
    private float PreviewXOffSet = 0;
    private final float OVERLAY_LINE_WIDTH = 12;
    // Precalculated colors.
    private final int OVERLAY_ARROW_COLOR = Color.argb(255, 223, 254, 29);
    private final int OVERLAY_FOUND_BORDER_COLOR = Color.argb(255, 175, 237, 68);
    private final int OVERLAY_TARGETING_BORDER_COLOR = Color.argb(255, 243, 3, 15);
    private final int OVERLAY_OPACITY_COLOR = Color.argb(129, 10, 9, 9);

    private float phase = 10;


    /**
     * Viewfinder in the rotated display orientation, in frame units before the canvas scale;
     * onDraw draws it and uploadResult crops around it.
     */
    RectF viewFinder;
    private final float SCALE_VIEWFINDER = 1.6f;
    private static final int MARKER_TOP_OFFSET = 20;

    /**
     * The viewfinder with its axes swapped into unrotated frame pixel space, where the device
     * outline lives.
     */
    RectF target;
    /**
     * Copies of target moved by +tolerance and by -2*tolerance on both axes; a hit needs the
     * outline inside the first and not wholly inside the second.
     */
    RectF topTolerance;
    RectF bottomTolerance;
    RectF capture;

    /**
     * The LAYOUT argument can override the layout, so getArguments() must not be null. The handler
     * uses the main looper, so delayed feedback and timeouts run on the UI thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getArguments().getInt("LAYOUT", getLayout()), container, false);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        cameraView = (CameraView) view.findViewById(R.id.camera_view);
        cameraView.setDrawCallBack(this);
        handler = new Handler(Looper.getMainLooper());

        return view;
    }

    protected int getLayout() {
        return R.layout.buddy_fragment_camera;
    }

    /**
     * Each selection subscribes to remote commands and resets permissionAsked, so the camera
     * permission can be requested once per selection before starting.
     */
    @Override
    public void selected() {
        super.selected();
        RemoteControlPlugin.subscribe(context, new CommandEvent());

        permissionAsked = false;
        init();
        start();
    }

    /**
     * Undoes selected(): stops listening to commands, dismisses any error snackbar and releases
     * the camera.
     */
    @Override
    public void unSelected() {
        super.unSelected();
        RemoteControlPlugin.unSubscribe(context, CommandEvent.class);


        if (snackbar != null) {
            snackbar.dismiss();
        }

        closeDown();

    }

    /**
     * Restarts the camera only while this page is selected; onPause shuts it down either way.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isSelected()) {
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        closeDown();
    }

    /**
     * Back navigation is blocked while startCapture or uploading is set; otherwise the base class
     * decides.
     */
    @Override
    public boolean goBack() {
        return !(startCapture || uploading) && super.goBack();
    }


    /**
     * Returns to the idle aiming state by dropping the capture and upload flags, the countdown and
     * the remembered outline, and cancels every pending handler callback, such as the capture
     * timeout and the delayed feedback reset.
     */
    private void clear() {
        startCapture = false;
        uploading = false;
        countdownStart = 0;
        notFoundFrameCount = 0;
        device = null;

        clearCallBacks();
    }

    private void clearCallBacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each multiplier defaults to 1 when absent; a present value must be a Float or the cast
     * fails. The green stroke paint draws the projected outline onto each frame bitmap.
     */
    private void init() {
        targetWidthMultiplier = getScratchPad().get(TARGET_WIDTH_KEY) != null ? (float) getScratchPad().get(TARGET_WIDTH_KEY) : 1;
        targetHeightMultiplier = getScratchPad().get(TARGET_HEIGHT_KEY) != null ? (float) getScratchPad().get(TARGET_HEIGHT_KEY) : 1;
        paintScreen = new Paint();
        paintScreen.setColor(Color.GREEN);
        paintScreen.setStrokeWidth(4);
        paintScreen.setStyle(Paint.Style.STROKE);
        paintScreen.setFlags(Paint.ANTI_ALIAS_FLAG);

    }


    /**
     * The keep-screen-on flag set here is cleared in closeDown; the camera itself starts only
     * through checkPermissionGranted.
     */
    private void start() {
        getPlayer().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        checkPermissionGranted();
    }


    /**
     * Starts the preview and takes its controller, which onFrame, checkHit and uploadResult need,
     * then resets state and wires the movement and picture events.
     */
    private void go() {
        cameraView.start();
        cameraController = cameraView.getCameraController();

        clear();
        feedback(null);

        progress.setVisibility(View.INVISIBLE);

        cameraController.addEventType(new CameraController.IMovementEvent() {
            @Override
            public void onEvent(Context context) {

                // Movement aborts the attempt: the controller stops, the remote side is told,
                // state is cleared and the message is hidden 3 seconds later. clear() runs before
                // postDelayed so it does not cancel that reset.
                cameraController.stop();

                RemoteControlPlugin.send(context, new CommandDTO(Command.DEVICE_MOVED));

                clear();

                feedback(context.getString(R.string.health_checker__device_moved));

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        feedback(null);
                    }
                }, 3000);
            }
        }).addEventType(new CameraController.ITakePictureEvent() {

            @Override
            public void onEvent(Context context, byte[] data) {
                onPictureTaken(context, data);
            }

            public void onPictureTaken(final Context context, byte[] data) {
                // A picture that arrives after the 2 second capture window has expired, when
                // clear() has reset startCapture, is ignored.
                if (startCapture) {

                    feedback(context.getString(R.string.health_checker__please_wait));

                    RemoteControlPlugin.send(context, new CommandDTO(Command.PICTURE_TAKEN));
                    // The full photo is saved first; uploadResult crops from this file, and a
                    // retry crops it again.
                    FileUtils.saveJpg(data, FileUtils.getScreenTestFile(context));

                    uploadResult();
                }
            }

        });

    }

    /**
     * cameraController is non-null only once go() has run, so the view is stopped only if it was
     * started. Both onPause and unSelected call this.
     */
    public void closeDown() {
        if (cameraController != null) {
            cameraView.stop();

        }

        clearCallBacks();

        getPlayer().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Per preview frame: setup on the first frame, detection on a downsampled copy, then the
     * projected outline is drawn into frame.bitmap and kept in device.
     */
    @Override
    public void onFrame(Frame frame) {
        long time0 = System.currentTimeMillis();
        if (image == null) {

            // Downsample factor so the detector sees about 160 rows: frame.height / 160 with
            // integer division, used only when it is above 1. For 480 rows it is 3, giving a 213
            // by 160 image from a 640 by 480 frame; for 300 rows 300 / 160 is 1, so there is no
            // downsampling.
            detectorScale = frame.height / 160 > 1 ? (int) (frame.height / 160) : 1;

            image = new GrayU8((int) Math.floor(frame.width / detectorScale), (int) Math.floor(frame.height / detectorScale));
            image.setData(new byte[image.height * image.width]);

            detector = createDetector();
            intrinsic = new CameraPinholeRadial();

            // The intrinsics need the controller's parameters, so this depends on go() having run;
            // they use the full frame size.
            configDetector(frame.width, frame.height);

            markerToCamera = new Se3_F64();
            markerWidth = -1;

            createTarget(frame);
        }


        // DiagLib.createFrame receives the frame's size, bitmap and data together with the
        // detector buffer image.data and the scale; the detector then reads image.
        DiagLib.createFrame(frame.width, frame.height, frame.bitmap, frame.data, image.data, detectorScale);
        detector.detect(image);

        // Only the first detection, index 0, is used.
        if (detector.totalFound() > 0) {
            detector.getFiducialToCamera(0, markerToCamera);
            markerWidth = detector.getWidth(0);
        } else {
            markerWidth = -1;
        }

        Canvas canvas = new Canvas(frame.bitmap);
        RectF res = drawScreen(canvas, markerToCamera, intrinsic, markerWidth);

        // A missing outline is tolerated for 5 frames: the counter reaches 6 on the sixth miss in
        // a row, which drops device, so short detection gaps keep the last outline.
        if (res != null) {
            notFoundFrameCount = 0;
            device = res;
        } else {
            notFoundFrameCount++;

            if (notFoundFrameCount > 5) {
                notFoundFrameCount = 0;
                device = null;
            }
        }



        long delta = System.currentTimeMillis() - time0;

        Log.d(TAG, "Frame time: " + delta);

    }

    /**
     * Builds a square binary-pattern detector for markers of width 0.1 with a fixed threshold of
     * 100. Creation is synchronized on the class, so instances build their detectors one at a
     * time.
     */
    private FiducialDetector<GrayU8> createDetector() {
        synchronized (DetectionFragment.class) {

            return FactoryFiducial.squareBinary(new ConfigFiducialBinary(0.1),
                    ConfigThreshold.fixed(100), GrayU8.class);

        }
    }

    /**
     * Treats the controller's focusX and focusY as horizontal and vertical fields of view in
     * degrees. The centre is the image middle and fx = cx / tan(fovX / 2); for a width of 640 at
     * 60 degrees, cx = 320 and fx is 320 / 0.577, about 554. The detector's lens distortion is
     * built from these values.
     */
    private void configDetector(int width, int height) {
        CameraController.CameraParameters cameraParameters = cameraController.getParameters();

        double fovXRadian = UtilAngle.degreeToRadian(cameraParameters.focusX);
        double fovYRadian = UtilAngle.degreeToRadian(cameraParameters.focusY);

        intrinsic.width = width;
        intrinsic.height = height;

        intrinsic.cx = intrinsic.width / 2;
        intrinsic.cy = intrinsic.height / 2;
        intrinsic.fx = (intrinsic.cx / Math.tan(fovXRadian / 2));
        intrinsic.fy = (intrinsic.cy / Math.tan(fovYRadian / 2));

        detector.setLensDistortion(LensDistortionOps.narrow(intrinsic));
    }

    /**
     * Returns whether the camera started. When permission is missing it asks, unless it asked
     * since selection, and returns false.
     */
    private boolean checkPermissionGranted() {
        boolean result = true;

        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA)) {
            go();
        } else {
            if (!permissionAsked) {
                permissionAsked = true;
                PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.CAMERA});
            }
            result = false;

        }

        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission is checked again after each request result, which starts the camera when
        // granted.
        checkPermissionGranted();
    }

    /**
     * Returning from the permission screen started with LAUNCH_PERMISSION_REQUEST_CODE runs the
     * check again; other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PermissionHelper.LAUNCH_PERMISSION_REQUEST_CODE:
                checkPermissionGranted();
                break;
        }
    }

    /**
     * Crops the saved photo around the viewfinder, uploads it with the tag code and handles the
     * reply. Needs the saved photo and non-null viewFinder and cameraController.
     */
    private void uploadResult() {

        ScreenTestsWS service = new ScreenTestsWS(context);

        File result = FileUtils.getCroppedFile(context);

        // Maps viewFinder from frame units to picture pixels with the axes crossed to match the
        // preview's 90 degree turn. With a 1080 by 1920 picture and a 640 by 480 preview,
        // ratioHeight is 3 and ratioWidth 2.25, so a top of 293 becomes 879.
        float ratioHeight = ((float) cameraController.getParameters().height) / cameraController.getPreviewWidth();
        float ratioWidth = ((float) cameraController.getParameters().width) / cameraController.getPreviewHeight();

        Rect r = new Rect();
        r.top = (int) Math.floor(viewFinder.top * ratioHeight);
        r.left = (int) Math.floor(viewFinder.left * ratioWidth);
        r.right = (int) Math.floor(viewFinder.right * ratioWidth);
        r.bottom = (int) Math.floor(viewFinder.bottom * ratioHeight);

        // The crop is widened by 200 picture pixels on every side with no bounds applied here, so
        // a left of 360 becomes 160 and an edge nearer than 200 to zero goes negative.
        r.top -= 200;
        r.left -= 200;
        r.right += 200;
        r.bottom += 200;

        FileUtils.cropImage(FileUtils.getScreenTestFile(context), result, r);

        // A tag code in the scratch pad takes precedence over the one in the settings.
        String tagCode = getScratchPad().containsKey(TAG_CODE_KEY) ? (String) getScratchPad().get(TAG_CODE_KEY) : Hub.getSettings(context).getTagCode();

        progress.setVisibility(View.VISIBLE);
        feedback(context.getString(R.string.health_checker__analysing_image));

        // Set before the request, so goBack stays blocked and the overlay stays in its capture
        // state until a callback runs.
        uploading = true;
        startCapture = false;

        service.uploadImage(tagCode, result, new Callback<ImageInfo>() {
            @Override
            public void success(ImageInfo imageInfo, Response response) {

                progress.setVisibility(View.INVISIBLE);

                // A reply that arrives after the view is gone, or after clear() has reset
                // uploading, is dropped.
                if (view == null || !uploading) {
                    return;
                }

                uploading = false;

                // A null body offers only cancel, which completes the flow without a result;
                // otherwise the result goes to the session and the scratch pad and the flow moves
                // on.
                if (imageInfo == null) {

                    snackbar = com.fenvilix.common.utils.SnackBarProvider.createSnackBar(view
                            , context.getString(R.string.health_checker__something_went_wrong), Snackbar.LENGTH_INDEFINITE);

                    snackbar.setAction(context.getText(R.string.common__cancel), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                            getPlayer().nav().complete();
                        }
                    });

                    snackbar.show();
                } else {
                    DiagnosticsSession diagnosticsSession = DiagnosticsSession.get(context);
                    diagnosticsSession.setImageInfo(imageInfo);

                    getPlayer().getScratchPad().put(RESULT_CRACKED_KEY, imageInfo.isCracked());

                    RemoteControlPlugin.send(context, new CommandDTO(Command.RESULT_OBTAINED));

                    getPlayer().nav().goNext();
                }

            }

            // Any failure shows an indefinite snackbar whose retry reruns uploadResult, which
            // crops the saved photo again.
            @Override
            public void failure(RetrofitError retrofitError) {
                progress.setVisibility(View.INVISIBLE);
                uploading = false;

                snackbar = com.fenvilix.common.utils.SnackBarProvider.createSnackBar(view
                        , context.getString(R.string.health_checker__analysing_failed), Snackbar.LENGTH_INDEFINITE);

                if (snackbar != null) {

                    snackbar.setAction(context.getText(R.string.common__retry), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                            uploadResult();

                        }
                    });

                    snackbar.show();
                }
            }
        });
    }

    /**
     * Null or empty text hides the message. The update is posted to the view's queue, so callers
     * off the UI thread can use it.
     */
    void feedback(final String text) {
        final TextView feedback = (TextView) view.findViewById(R.id.feedback);

        if (feedback != null) {
            feedback.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(text)) {
                        feedback.setVisibility(View.INVISIBLE);
                    } else {
                        feedback.setVisibility(View.VISIBLE);
                        feedback.setText(text);
                    }
                }
            });
        }
    }

    /**
     * Draws the preview turned 90 degrees plus the viewfinder overlay, whose mode is 0 during
     * capture or upload and on a hit, 1 when the outline does not cover topTolerance, 2 when it
     * covers it but is outside the band, and -1 with no outline.
     */
    @Override
    public void onDraw(Canvas canvas, Frame frame) {
        // The frame is shown rotated, so its width is fitted to the canvas height and its height
        // to the canvas width; a 640 by 480 frame on a 1080 by 1440 canvas gives min(2.25, 2.25) =
        // 2.25.
        if (scale == null) {
            scale = Math.min(((float) canvas.getHeight()) / frame.width, ((float) canvas.getWidth()) / frame.height);
        }

        canvas.scale(scale, scale);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Rotating 90 degrees about the origin and drawing at y = -frame.height puts frame pixel
        // (x, y) at (frame.height - y, x), so the bitmap fills a frame.height by frame.width area
        // from the top-left.
        canvas.save();
        canvas.rotate(90, 0, 0);
        canvas.drawBitmap(frame.bitmap, 0, -frame.height, null);
        canvas.restore();

        int mode = -1;

        // During capture or upload the outline is not tested, so the countdown cannot start a
        // second time.
        if (startCapture || uploading) {
            mode = 0;
        } else if (device != null) {
            mode = checkHit(device);
        }

        switch (mode) {

            case 1:
                InhancePreview.drawViewfinder(canvas, viewFinder, OVERLAY_TARGETING_BORDER_COLOR, OVERLAY_FOUND_BORDER_COLOR, OVERLAY_OPACITY_COLOR, OVERLAY_ARROW_COLOR, OVERLAY_LINE_WIDTH, true, phase, false, true, SCALE_VIEWFINDER, PreviewYOffSet, PreviewXOffSet);
                break;
            case 2:
                InhancePreview.drawViewfinder(canvas, viewFinder, OVERLAY_TARGETING_BORDER_COLOR, OVERLAY_FOUND_BORDER_COLOR, OVERLAY_OPACITY_COLOR, OVERLAY_ARROW_COLOR, OVERLAY_LINE_WIDTH, true, phase, true, false, SCALE_VIEWFINDER, PreviewYOffSet, PreviewXOffSet);
                break;

            case 0:
                InhancePreview.drawViewfinder(canvas, viewFinder, OVERLAY_TARGETING_BORDER_COLOR, OVERLAY_FOUND_BORDER_COLOR, OVERLAY_OPACITY_COLOR, OVERLAY_ARROW_COLOR, OVERLAY_LINE_WIDTH, false, phase, false, false, SCALE_VIEWFINDER, PreviewYOffSet, PreviewXOffSet);
                break;
            default:
                InhancePreview.drawViewfinder(canvas, viewFinder, OVERLAY_TARGETING_BORDER_COLOR, OVERLAY_FOUND_BORDER_COLOR, OVERLAY_OPACITY_COLOR, OVERLAY_ARROW_COLOR, OVERLAY_LINE_WIDTH, true, phase, false, false, SCALE_VIEWFINDER, PreviewYOffSet, PreviewXOffSet);
                break;
        }
    }


    /**
     * A hit needs r wholly inside topTolerance and not wholly inside bottomTolerance. With target
     * (293, 160, 453, 320) and a tolerance of 30, topTolerance is (323, 190, 483, 350) and
     * bottomTolerance is (233, 100, 393, 260); r = (330, 200, 470, 340) is a hit because its right
     * edge passes 393.
     */
    private int checkHit(RectF r) {

        int res = 2;

        if (topTolerance.contains(r) && !bottomTolerance.contains(r)) {

            long time = System.currentTimeMillis();

            if (countdownStart == 0)
                countdownStart = time;

            // delta is whole seconds since entry, so sec drops to 2 once 1000 ms have passed;
            // capture then starts, and because onDraw stops calling checkHit it starts only once.
            long delta = (time - countdownStart) / 1000;

            long sec = 3 - delta;

            feedback(context.getString(R.string.health_checker__device_keep_still));

            if (sec <= 2) {
                startCapture = true;
                capture = new RectF(r);

                // Capture window: the remote side is told to hide the marker and the controller
                // starts. After 2 seconds everything is reset unless a HIDE_MARKER command has
                // cancelled this timeout through clearCallBacks.
                RemoteControlPlugin.send(context, new CommandDTO(Command.HIDE_MARKER));
                cameraController.start();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cameraController.stop();
                        clear();

                        feedback(null);
                    }
                }, 2000);
            }

            res = 0;

        } else {

            // Leaving the band stops a running controller, resets the countdown and clears the
            // hint; res stays 2 only when r covers topTolerance.
            if (cameraController.isRunning()) {
                cameraController.stop();
            }

            if (!r.contains(topTolerance)) {
                res = 1;
            }

            countdownStart = 0;

            feedback(null);
        }

        return res;
    }


    /**
     * The finder side is a third of frame.height, scaled by the multipliers and centred
     * horizontally; when there is a title view it is centred vertically in the space below the
     * title.
     */
    private void createTarget(Frame frame) {
        int off = 0;
        int originScreenBoundary = frame.height / 3;

        View mTitleView = this.view.findViewById(R.id.title_frame);

        if (mTitleView != null) {
            View cameraView = this.view.findViewById(R.id.camera_view);
            float scale = Math.min(((float) cameraView.getHeight()) / frame.width, ((float) cameraView.getWidth()) / frame.height);
            // This is the space left below the title after the finder, in screen pixels; half of
            // it is added to the title bottom and the sum divided by scale. With a 1440-pixel
            // view, a title bottom of 240, a frame height of 480 and a scale of 2.25: 1440 - 240 -
            // 360 = 840, so off is 660, which is 293 in frame units.
            float titleFrameHeight = (cameraView.getHeight() - mTitleView.getBottom()) - originScreenBoundary * targetHeightMultiplier * scale;
            off = mTitleView.getBottom() + (int) (titleFrameHeight / 2.0f);
            off = (int) (off / scale);
        }

        //--- viewFinder
        viewFinder = new RectF();
        viewFinder.top = off;
        viewFinder.left = (int) (frame.height / 2 - (originScreenBoundary * targetWidthMultiplier) / 2.0f);
        viewFinder.right = viewFinder.left + (int) (originScreenBoundary * targetWidthMultiplier);
        viewFinder.bottom = viewFinder.top + (int) (originScreenBoundary * targetHeightMultiplier);

        //--- target
        target = new RectF();
        // The same rectangle in frame pixels: display y becomes frame x, and display x becomes
        // frame.height minus frame y, which leaves the left-right range unchanged because the
        // finder is centred. For the same reason, width uses the height multiplier and height uses
        // the width multiplier.
        target.left = off;
        target.top = (int) (frame.height / 2 - (originScreenBoundary * targetWidthMultiplier) / 2.0f);
        target.right = target.left + (int) (originScreenBoundary * targetHeightMultiplier);
        target.bottom = target.top + (int) (originScreenBoundary * targetWidthMultiplier);

        // The tolerance is DimensionUtils.toPx(context, 10) pixels.
        int tolerance = DimensionUtils.toPx(context, 10);

        topTolerance = new RectF();
        topTolerance.set(target);
        topTolerance.offset(tolerance, tolerance);


        bottomTolerance = new RectF();
        bottomTolerance.set(target);
        bottomTolerance.offset(-tolerance * 2, -tolerance * 2);
    }


    /**
     * Factor between detector-image pixels and frame pixels, set on the first frame; 0 until then.
     */
    float detectorScale = 0;

    /**
     * Projects a rectangle laid on the marker plane into frame pixels, draws its edges and returns
     * its bounding box, or null when width is -1. x runs from -heightHalf to widthHalf and y from
     * -widthHalf to widthHalf, so with equal multipliers the shape reaches 1.4 times further on
     * the negative x side; for a width of 0.1 and multipliers of 1, widthHalf is 0.05 and
     * heightHalf 0.07.
     */
    public RectF drawScreen(Canvas canvas, Se3_F64 targetSurfaceToCamera, CameraPinholeRadial intrinsic,
                            double width) {

        if (width == -1) {
            return null;
        }

        double widthHalf = width * targetWidthMultiplier / 2.0;
        double heightHalf = targetHeightMultiplier * 1.4 * width / 2.0;

        Point3D_F64 p3[] = new Point3D_F64[8];



        p3[0] = new Point3D_F64(-heightHalf, -widthHalf, 0);
        p3[1] = new Point3D_F64(widthHalf, -widthHalf, 0);
        p3[2] = new Point3D_F64(widthHalf, widthHalf, 0);
        p3[3] = new Point3D_F64(-heightHalf, widthHalf, 0);

        Point2D_F32 p2[] = new Point2D_F32[4];
        Point2D_F64 p2d = new Point2D_F64();

        // This is MARKER_TOP_OFFSET percent of heightHalf, truncated to an int and added to x
        // before scaling, so any heightHalf below 5 gives 0.
        int shift = (int) ((heightHalf / 100 * MARKER_TOP_OFFSET));

        for (int i = 0; i < 4; i++) {
            Point3D_F64 v = p3[i];
            // Each corner is moved into camera space in place, divided by its depth, turned into
            // detector-image pixels and then multiplied by detectorScale to reach frame pixels.
            SePointOps_F64.transform(targetSurfaceToCamera, v, v);

            PerspectiveOps.convertNormToPixel(intrinsic, v.x / v.z, v.y / v.z, p2d);

            p2[i] = new Point2D_F32((float) p2d.x, (float) p2d.y);

            p2[i].x = (p2[i].x + shift) * detectorScale;
            p2[i].y = (p2[i].y) * detectorScale;
        }

        drawLine(canvas, p2[0], p2[1], paintScreen);
        drawLine(canvas, p2[1], p2[2], paintScreen);
        drawLine(canvas, p2[2], p2[3], paintScreen);
        drawLine(canvas, p2[3], p2[0], paintScreen);

        // The bounding box is rounded outward with floor and ceil.
        int left = (int) Math.floor(Math.min(Math.min(Math.min(p2[0].x, p2[1].x), p2[2].x), p2[3].x));
        int top = (int) Math.floor(Math.min(Math.min(Math.min(p2[0].y, p2[1].y), p2[2].y), p2[3].y));
        int right = (int) Math.ceil(Math.max(Math.max(Math.max(p2[0].x, p2[1].x), p2[2].x), p2[3].x));
        int bottom = (int) Math.ceil(Math.max(Math.max(Math.max(p2[0].y, p2[1].y), p2[2].y), p2[3].y));

        RectF rect = new RectF();
        rect.set(left, top, right, bottom);



        return rect;
    }

    private void drawLine(Canvas canvas, Point2D_F32 a, Point2D_F32 b, Paint paint) {
        canvas.drawLine(a.x, a.y, b.x, b.y, paint);
    }

    /**
     * Commands are ignored until go() has set cameraController. REPEAT_TEST returns to aiming.
     * HIDE_MARKER takes the picture unless the controller reports movement, and clearCallBacks
     * first cancels the 2 second capture timeout.
     */
    public class CommandEvent implements RemoteControlPlugin.IReceiveCommand {

        @Override
        public void onEvent(Context context, CommandDTO cmd) {
            if (cameraController == null) {
                return;
            }
            switch (cmd.getCommandEnum()) {
                case REPEAT_TEST:
                    cameraController.stop();
                    clear();
                    feedback(null);
                    break;
                case HIDE_MARKER:
                    if (!cameraController.isMoved()) {
                        feedback(context.getString(R.string.health_checker__device_taking_picture));
                        clearCallBacks();
                        cameraController.takePicture();
                    }
                    break;
            }
        }
    }

}
