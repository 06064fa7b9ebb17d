/*
 * Covers the screen with a full-screen white overlay window at full brightness from a started
 * service. onCreate inflates the overlay once. onStartCommand adds it to the window manager, hides
 * its steady text after 1500 ms, and 500 ms later sends the local broadcast
 * "WHITE_SERVICE_IS_READY" to listeners. onDestroy cancels pending callbacks before removing the
 * overlay, so no broadcast is sent after the view is gone.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.views.MirrorTextView;

public class WhiteService extends Service {

    protected MirrorTextView textView;

    private ViewGroup whiteView;

    /**
     * Bound to the main looper so the timed steps touch the overlay on the UI thread and can all
     * be cancelled at once in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // Inflated with no parent because it is attached as its own window in addWhiteView.
        whiteView = (ViewGroup) layoutInflater.inflate(R.layout.white_screen, null);
    }

    private void hideTextView() {
        textView = (MirrorTextView) whiteView.findViewById(R.id.steadyText);
        textView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command adds the view and schedules a fresh timer chain; adding a view that
        // is already attached throws, and addWhiteView swallows that.
        addWhiteView();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                hideTextView();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent messageIntent = new Intent("WHITE_SERVICE_IS_READY");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(messageIntent);
                    }
                }, 500);
            }
        }, 1500);

        // START_STICKY has the system recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        removeWhiteView();
        super.onDestroy();
    }

    private void addWhiteView() {

        try {
            WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_TOAST,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );

            localLayoutParams.gravity = Gravity.CENTER;
            // Replaces the flags given to the constructor: the overlay covers the whole screen,
            // lets touches pass through, never takes focus and dims the windows behind it.
            localLayoutParams.flags =
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // Forces full backlight brightness while this window is shown.
            localLayoutParams.screenBrightness = 1f;
            ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).addView(whiteView, localLayoutParams);
        }
        catch (Exception e) {
        }
    }

    /**
     * Detaches the overlay synchronously; an exception, such as when the view was never added, is
     * printed and ignored.
     */
    public void removeWhiteView() {
        try {
            ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(whiteView);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }
}
