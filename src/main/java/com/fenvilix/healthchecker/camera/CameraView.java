/*
 * A SurfaceView that owns a camera controller and receives its preview frames. Each frame goes
 * either to an attached DrawCallback or to DiagLib.handleFrame. The frame is then kept as the
 * latest one and a redraw is requested, and onDraw hands the canvas and that frame to the
 * DrawCallback. start and stop are guarded by a flag, and destroying the surface stops the camera.
 */
package com.fenvilix.healthchecker.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvilix.healthchecker.DiagLib;
import com.fenvilix.healthchecker.camera.impl.CameraControllerImpl;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Frame.FrameCallback {
    /**
     * Guards frame and drawCallback, which are shared between onFrame and onDraw.
     */
    protected final Object lock;
    private CameraController cameraController;
    private boolean started;
    Frame frame;
    private Frame.DrawCallback drawCallback;

    public CameraView(Context context) {
        super(context);
        lock = new Object();
        initCamera();
    }

    public CameraView(Context context, AttributeSet attr) {
        super(context, attr);
        lock = new Object();
        initCamera();
    }

    public CameraView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        lock = new Object();
        initCamera();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraView(Context context, AttributeSet attr, int defStyle, int defStyle2) {
        super(context, attr, defStyle, defStyle2);
        lock = new Object();
        initCamera();
    }

    private void initCamera()
    {
        cameraController = createController();
        cameraController.setFrameCallback(this);
        getHolder().addCallback(this);
        // SurfaceView skips onDraw by default; without this, invalidate would never reach the
        // DrawCallback's drawing code.
        setWillNotDraw(false);
    }

    private CameraController createController()
    {
        CameraController ctr;
        // Both branches build the same implementation, so the SDK level does not change the
        // controller that is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            ctr = new CameraControllerImpl(getContext());
        }
        else {
            ctr = new CameraControllerImpl(getContext());
        }

        return ctr;
    }

    public void start()
    {
        // The flag is set before opening, so after a failed open, later start calls are ignored
        // until stop runs.
        if (started) return;
        Log.d("CameraView", "starting camera");
        started = true;
        try {
            cameraController.openCamera();
        } catch (CameraController.NoCameraAvailableException e) {
            // A missing camera is only logged; the view stays marked as started.
            Log.e("CameraView", "no cameras found");
        }
    }

    public void stop()
    {
        if (!started) return;
        Log.d("CameraView", "Stopping camera");
        started = false;
        // release stops the accelerometer, frees the camera and clears every event subscription.
        cameraController.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if(started) {
            stop();
        }
    }

    @Override
    public void onFrame(Frame frame) {
        synchronized(this.lock) {
            if(this.drawCallback != null) {
                this.drawCallback.onFrame(frame);
            } else {
                // Without a DrawCallback, the raw bytes and the bitmap go to DiagLib instead, and
                // onDraw then draws nothing.
                DiagLib.handleFrame(frame.width, frame.height, frame.data, frame.bitmap);
            }

            this.frame = frame;
            this.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returns before locking when no frame has arrived yet or its bitmap has been recycled.
        if(this.frame == null || this.frame.bitmap.isRecycled()) {
            return;
        }

        synchronized(this.lock) {
            if(this.drawCallback != null) {
                this.drawCallback.onDraw(canvas, this.frame);
            }

        }
    }

    public void setDrawCallBack(Frame.DrawCallback instance) {
        this.drawCallback = instance;
    }

    public CameraController getCameraController() {
        return this.cameraController;
    }
}
