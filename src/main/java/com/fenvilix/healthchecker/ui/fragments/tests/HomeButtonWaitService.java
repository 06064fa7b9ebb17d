/*
 * Shows a full-screen, dimmed overlay window that touches pass through, keeps it for about five
 * seconds, then stops itself. The view is inflated once in onCreate, added on each start command
 * and removed in onDestroy. Failures while adding or removing the window are printed and ignored.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvilix.healthchecker.R;

public class HomeButtonWaitService extends Service {

    private ViewGroup waitingView;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        waitingView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.home_button_wait_screen, null);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        addWaitingView();

        // Service callbacks run on the main thread, so this handler posts to the main looper.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Stopping leads to onDestroy, which removes the overlay.
                                    HomeButtonWaitService.this.stopSelf();
                                }
                            }, 5000);

        // START_STICKY lets the system recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        removeWaitingView();

        super.onDestroy();
    }

    private void addWaitingView() {

        try {
            // The flags argument passed here is overwritten by the assignment to params.flags
            // below.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_TOAST, 8, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            // Not touchable and not focusable, so input reaches the windows underneath; the
            // content behind is dimmed.
            params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // Forces full screen brightness while the overlay is attached.
            params.screenBrightness = 1f;

            ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(waitingView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Throws if the view is not attached, for example when adding it failed; the catch block
     * absorbs that.
     */
    public void removeWaitingView() {
        try {
            ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(waitingView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
