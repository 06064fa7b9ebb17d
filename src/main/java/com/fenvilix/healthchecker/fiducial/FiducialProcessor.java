/*
 * Finds a square binary fiducial marker in camera preview frames and reports screen-space outlines
 * around it to a callback. init sizes the downsampled images, builds a pinhole camera model from
 * the camera's view angles and derives scale factors from the display. Each frame then goes
 * through process to detectFiducials, which lazily builds the detector, picks the target marker
 * and hands its pose to projectFiducial for projection and reporting. setDownsampleFactor,
 * setDisplayMetrics and setCallback must be called before init.
 */
package com.fenvilix.healthchecker.fiducial;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import boofcv.abst.fiducial.FiducialDetector;
import boofcv.abst.fiducial.SquareBase_to_FiducialDetector;
import boofcv.alg.distort.LensDistortionOps;
import boofcv.alg.geo.PerspectiveOps;
import boofcv.android.VisualizeImageData;
import boofcv.android.gui.VideoImageProcessing;
import boofcv.core.image.ConvertImage;
import boofcv.factory.fiducial.ConfigFiducialBinary;
import boofcv.factory.fiducial.FactoryFiducial;
import boofcv.factory.filter.binary.ConfigThreshold;
import boofcv.struct.calib.CameraPinholeRadial;
import boofcv.struct.image.GrayU8;
import boofcv.struct.image.ImageBase;
import boofcv.struct.image.ImageType;
import boofcv.struct.image.Planar;

import com.fenvilix.healthchecker.session.callbacks.FiducialInterface;

import georegression.metric.UtilAngle;
import georegression.struct.point.Point2D_F32;
import georegression.struct.point.Point2D_F64;
import georegression.struct.point.Point3D_F64;
import georegression.struct.se.Se3_F64;
import georegression.transform.se.SePointOps_F64;

import java.util.Arrays;

public class FiducialProcessor<T extends ImageBase<T>> extends VideoImageProcessing {

    private final Object lock = new Object();
    /**
     * Any thread can set this to true to have a new detector built on the next frame;
     * detectFiducials clears it when it rebuilds.
     */
    public volatile boolean needsDetector = true;
    private int markerSize = 200;
    private int targetId = 643;
    private int[] screenLocation = new int[2];
    /**
     * Pixel length of the diagonal from outer corner 0 to corner 2 on the last accepted frame;
     * zero means there is no reference, so the next projection only records one.
     */
    private float previousWidth;
    private int downsampleFactor;
    private FiducialDetector<T> detector;
    private T image;
    private FiducialInterface callback;
    private DisplayMetrics displayMetrics;
    private Camera camera;
    private CameraPinholeRadial cameraModel;
    private Se3_F64 fiducialPose = new Se3_F64();
    /**
     * Multipliers on the marker half-width that set the left and right, top and bottom edges of
     * the outer rectangle in projectFiducial.
     */
    double scaleX, scaleY, bottomScale;

    int frameIndex = 0;
    long timestamp = 0;
    boolean ready = false;
    /**
     * True while projectFiducial runs; detectFiducials drops whole frames while it is set.
     */
    private boolean busy = false;

    @Override
    protected void process(ImageBase imageBase, Bitmap output, byte[] storage)
    {
        final Planar<GrayU8> image = (Planar<GrayU8>) imageBase;
        detectFiducials(image, output, storage);
    }

    public FiducialProcessor() {
        super(ImageType.pl(3, GrayU8.class));
    }

    public void setDownsampleFactor(int factor) {
        this.downsampleFactor = factor;
    }

    public void setCallback(FiducialInterface callback) {
        this.callback = callback;
    }

    public void updateScreenLocation(View v) {
        v.getLocationOnScreen(screenLocation);
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    @Override
    public void init(View view, Camera camera, Camera.CameraInfo info, int orientation) {
        this.camera = camera;
        // camera is assigned first because declareImages, called just below, reads the preview
        // parameters from it.
        super.init(view, camera, info, orientation);
        Camera.Size size = this.camera.getParameters().getPreviewSize();
        // Integer division, so downsampleFactor must be non-zero; e.g. a 1280x720 preview with
        // factor 2 gives 640x360 images.
        outputWidth = size.width / downsampleFactor;
        outputHeight = size.height / downsampleFactor;

        declareImages(outputWidth, outputHeight);

        double toolbarHeight = 72 * displayMetrics.density;
        double width = displayMetrics.widthPixels;
        double height = displayMetrics.heightPixels;
        double markerWidth = markerSize * displayMetrics.density;
        double markerHeight = markerSize * displayMetrics.density;
        double halfMarkerWidth = markerWidth / 2.0;
        double halfMarkerHeight = markerHeight / 2.0;
        double centerY = toolbarHeight + halfMarkerHeight;
        // Scale factors from marker half-size to the device area around it
        scaleX = width / 2.0 / halfMarkerWidth;
        // Example with density 2 on a 1080x1920 display: the marker is 400 px and centerY is 144 +
        // 200 = 344. That gives scaleX = 540/200*1.5 = 4.05, scaleY = 344/200*2.5 = 4.3 and
        // bottomScale = 1576/200*1.25 = 9.85.
        scaleX *= 1.5;
        scaleY = centerY / halfMarkerHeight;
        scaleY *= 2.5;
        bottomScale = ((height - centerY) / halfMarkerHeight);
        bottomScale *= 1.25;
    }

    public void teardown() {
        Log.d("FIDUCIALPROCESSOR", "Teardown...");
        // needsDetector stays false, so once the detector is gone later frames skip detection
        // until needsDetector is set to true again.
        detector = null;
        camera = null;
        displayMetrics = null;
        callback = null;
    }

    private FiducialDetector<GrayU8> createDetector() {

        // The 200 is the marker side length; it sets the width that getWidth reports and that
        // projectFiducial halves.
        ConfigFiducialBinary config = new ConfigFiducialBinary(200);

        synchronized (lock) {
            return FactoryFiducial.squareBinary(config, ConfigThreshold.fixed(100), GrayU8.class);
        }
    }

    @Override
    protected void declareImages(int width, int height) {

        super.declareImages(width, height);

        // The principal point sits at the image centre and the focal length comes from the view
        // angle, fx = cx / tan(hfov/2): a 640-wide preview with a 60 degree angle gives cx 320 and
        // fx about 554.
        cameraModel = new CameraPinholeRadial();

        Camera.Parameters param = camera.getParameters();

        if (camera != null && param != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            double f = UtilAngle.degreeToRadian(param.getHorizontalViewAngle());
            double fV = UtilAngle.degreeToRadian(param.getVerticalViewAngle());

            cameraModel.width = size.width;
            cameraModel.height = size.height;
            cameraModel.cx = cameraModel.width / 2;
            cameraModel.cy = cameraModel.height / 2;
            cameraModel.fx = cameraModel.cx / Math.tan(f / 2);
            cameraModel.fy = cameraModel.cy / Math.tan(fV / 2);
        }
    }

    protected void detectFiducials(final Planar<GrayU8> input,
                                   Bitmap bitmap, byte[] tmp) {

        try
        {
            if (!busy) {
                // The detector waits for cameraModel because its lens distortion is derived from
                // it.
                if (needsDetector && cameraModel != null) {
                    needsDetector = false;

                    detector = (FiducialDetector<T>) createDetector();

                    detector.setLensDistortion(LensDistortionOps.narrow(cameraModel));

                    /*
                     * This is just a simple sanity check to see if the graph and the detector agree on using
                     * U8 or F32 images.
                     */
                    if (image == null) {
                        image = (T) detector.getInputType().createImage(1, 1);
                    } else if (image.getImageType() != detector.getInputType()) {
                        image = (T) detector.getInputType().createImage(1, 1);
                    }
                }

                if (detector != null) {

                    if (detector.getInputType().getFamily() == ImageType.Family.GRAY) {

                        // image starts as a 1x1 placeholder and is reshaped to each frame; average
                        // then merges the three colour bands into grey.
                        image.reshape(input.width, input.height);

                        ConvertImage.average(input, ((GrayU8) image));
                    } else {
                        image = (T) input;
                    }

                    detector.detect(image);

                    int found = detector.totalFound();

                    // fiducialNotFound fires only when no marker at all is found; markers with
                    // other ids produce no callback.
                    if (found == 0) {
                        callback.fiducialNotFound();
                    } else {
                        if (detector instanceof SquareBase_to_FiducialDetector) {

                            double max = 0;
                            int maxIndex = 0;

                            boolean bool = false;

                            // Among detections with targetId, keeps the index of the widest; bool
                            // notes that any matched.
                            for (int i = 0; i < found; i++) {

                                new Point2D_F64();

                                if (detector.getId(i) == targetId) {

                                    if (detector.getWidth(i) > max) {
                                        max = detector.getWidth(i);
                                        maxIndex = i;
                                        bool = true;
                                    }
                                    bool = true;
                                }

                            }

                            if (bool) {

                                // The thresholded binary image is drawn into the output bitmap
                                // only on frames with the target.
                                VisualizeImageData.binaryToBitmap(((SquareBase_to_FiducialDetector) detector).getAlgorithm()
                                        .getBinary(), false, bitmap, tmp);

                                detector.getFiducialToCamera(maxIndex, fiducialPose);

                                double width = detector.getWidth(maxIndex);
                                long id = detector.getId(maxIndex);

                                projectFiducial(id, fiducialPose, cameraModel, width);

                            }
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            // Any Throwable is logged and the frame dropped, so one failing frame does not stop
            // the video loop.
            Log.e("JM_LOG", "Exception in FiducialProcessor:process - " + t.toString());
        }
    }

    private void projectFiducial(long id, Se3_F64 fiducialToCamera, CameraPinholeRadial cameraModel, double width) {
        busy = true;

        // Points lie in the marker plane (z = 0): the last four are the marker corners at ±r and
        // the first four an outer rectangle stretched by the init factors. For example, r = 100
        // and scaleX 4.05 put its sides at x = ±405.
        double r = width / 2.0;

        double scaledX = r * scaleX;
        double scaledY = r * scaleY;
        double scaledB = r * bottomScale;

        Point3D_F64[] point3D = {
                new Point3D_F64(-scaledX, -scaledB, 0),
                new Point3D_F64(-scaledX, scaledY, 0),
                new Point3D_F64(scaledX, scaledY, 0),
                new Point3D_F64(scaledX, -scaledB, 0),
                new Point3D_F64(-r, -r, 0),
                new Point3D_F64(r, -r, 0),
                new Point3D_F64(r, r, 0),
                new Point3D_F64(-r, r, 0),
        };

        Point2D_F32[] point2D = new Point2D_F32[point3D.length];

        Point2D_F64 norm = new Point2D_F64();

        for (int i = 0; i < point3D.length; i++) {

            Point3D_F64 p = point3D[i];
            // Each point is moved into the camera frame in place, divided by depth to normalized
            // coordinates and mapped to pixels.
            SePointOps_F64.transform(fiducialToCamera, p, p);
            PerspectiveOps.convertNormToPixel(cameraModel, p.x / p.z, p.y / p.z, norm);
            point2D[i] = new Point2D_F32((float) norm.x, (float) norm.y);
        }

        // The marker origin, projected the same way, is the centre passed to both callbacks.
        Point3D_F64 t = new Point3D_F64();

        SePointOps_F64.transform(fiducialToCamera, t, t);

        PerspectiveOps.convertNormToPixel(cameraModel, t.x / t.z, t.y / t.z, norm);

        Point2D_F32 centerX = new Point2D_F32((float) norm.x, (float) norm.y);

        // Jump filter: if the diagonal grows to 1.5 times the reference or more, e.g. 300 to 480
        // px, the frame is rejected and the reference cleared. 300 to 420 (1.4) is accepted,
        // stored and reported, and any shrink is accepted.
        if (previousWidth != 0) {

            float difference = point2D[0].distance(point2D[2]);
            double percentage = difference / previousWidth;

            if (percentage < 1.50) {
                previousWidth = (float) point2D[0].distance(point2D[2]);

                callback.fiducialHasDeviceLocation(Arrays.copyOfRange(point2D, 0, 4), centerX);

                callback.fiducialHasTarget(Arrays.copyOfRange(point2D, 4, point2D.length), centerX);
            } else {
                previousWidth = 0;
            }

        } else {
            // The first sighting after a reset only stores the width and reports nothing.
            previousWidth = (float) point2D[0].distance(point2D[2]);
        }

        busy = false;

    }

}
