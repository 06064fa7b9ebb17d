/*
 * Runs a touch-screen test in which the user paints the whole screen with a finger on a
 * DrawingView. Each time the finger lifts, a two-second timer starts; when it fires, the fragment
 * checks whether every pixel of the drawing bitmap is exactly green. If so, it publishes a passed
 * result, sends analytics and moves to the next page; otherwise it asks the user whether they are
 * done. Selecting the page schedules the instructions dialog and hides the system UI, and
 * unselecting cancels pending timers and restores the UI. The completeness check records the first
 * unpainted pixel in missedPixel, which drawCircle then marks on an overlay.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.analytics.AnalyticsReporter;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.views.DrawingView;

public class FingerPaintFragment extends PlayerBaseFragment implements View.OnTouchListener {

    /**
     * Hides and restores the system bars around the test and after each dialog closes.
     */
    ScreenTestUxHelper uxHelper = new ScreenTestUxHelper();
    private DrawingView drawingView;
    /**
     * Overlay whose bitmap drawCircle replaces with a marker around the first unpainted spot.
     */
    private ImageView missingPixelView;
    /**
     * Created with the no-argument constructor in onCreateView, so it posts to the looper of the
     * thread that inflates the view.
     */
    private Handler userPromptHandler;
    private Runnable userPromptRunnable;
    /**
     * Created only in selected(), so it stays null until the page is first selected.
     */
    private Handler instructionsHandler;
    private Runnable instructionsRunnable;
    /**
     * Converts fixed sizes to pixels; at density 2.0 the cursor is 200x200 px and the stroke is
     * 160 px.
     */
    private float screenDensity;
    /**
     * True while the prompt runnable is pending, so a second ACTION_UP does not post it twice.
     */
    private boolean promptHandlerSet;
    /**
     * Row-major index into the bitmap's pixel array, set by the last screenPaintingIsComplete call
     * that found a non-green pixel.
     */
    private int missedPixel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerpaint, container, false);

        drawingView = (DrawingView) view.findViewById(R.id.drawingview);
        missingPixelView = (ImageView) view.findViewById(R.id.missing_pixel_view);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenDensity = metrics.density;
        Bitmap mCursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.finger_cursor);
        // Cursor is 100 units square; at density 3.0 that is 300x300 px.
        Bitmap cursorBitmap = Bitmap.createScaledBitmap(mCursorBitmap, (int) (100 * screenDensity), (int) (100 * screenDensity), false);
        drawingView.setScaledCursor(cursorBitmap);
        drawingView.setStrokeWidth((int) (80 * screenDensity));
        // The fragment receives every touch and forwards it to drawingView in onTouch.
        drawingView.setOnTouchListener(this);

        userPromptHandler = new Handler();
        // Fires 2 s after the finger lifts with no new touch in between; clearing the flag first
        // lets the next ACTION_UP schedule it again.
        userPromptRunnable = new Runnable() {
            @Override
            public void run() {
                promptHandlerSet = false;
                if (screenPaintingIsComplete()) {
                    setTouchTestResult(screenPaintingIsComplete());
                    AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_COMPLETE);
                    getPlayer().nav().goNext();
                } else {
                    // Painting is not complete yet, so the user is asked whether they consider it
                    // finished.
                    askUserIfFinished();
                }
            }
        };

        return view;
    }

    @Override
    public void selected() {
        super.selected();

        // Marks in storage that the touch test has run, before any result exists.
        new TestStateStorage(context).setTouchTestRan(true);
        AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_STARTED);

        instructionsHandler = new Handler(Looper.getMainLooper());
        instructionsRunnable = new Runnable() {
            @Override
            public void run() {
                showInstructions();
            }
        };

        // Shows the instructions after 5 s unless the first ACTION_DOWN cancels them.
        instructionsHandler.postDelayed(instructionsRunnable, 5000);

        // Hides the system UI after 500 ms, but only if the fragment is still visible by then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isVisible()) {
                    uxHelper.hideSystemUI(getActivity());
                }
            }
        }, 500);
    }

    @Override
    public void unSelected() {
        super.unSelected();

        uxHelper.showSystemUI(getActivity());

        // Both runnables are cancelled so that no dialog or navigation is triggered after leaving
        // the page; the null checks cover a page that was never selected or never inflated.
        if(userPromptHandler != null) {
            userPromptHandler.removeCallbacks(userPromptRunnable);
        }
        if(instructionsHandler != null) {
            instructionsHandler.removeCallbacks(instructionsRunnable);
        }
    }

    /**
     * Shown only while the page is selected. "Yes" re-checks the bitmap and either marks the
     * missed spot and asks the user to repeat, or passes and advances. "No" re-hides the system UI
     * so painting can continue.
     */
    private void askUserIfFinished() {
        if(isSelected()) {
            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.health_checker__painting_finished))
                    .setMessage(getString(R.string.health_checker__choose_option))
                    .setPositiveButton(getString(R.string.common__yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            if(!screenPaintingIsComplete()) {
                                // missedPixel was just updated by the screenPaintingIsComplete
                                // call in the condition above.
                                drawCircle(missedPixel);
                                askUserToRepeat();
                            } else {
                                setTouchTestResult(screenPaintingIsComplete());
                                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_COMPLETE);
                                getPlayer().nav().goNext();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.common__no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            uxHelper.hideSystemUI(getActivity());
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * "OK" returns the user to painting. "Skip" records the current state, which is a failure
     * unless the screen became fully green, and advances.
     */
    private void askUserToRepeat() {
        if(isSelected()) {
            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                    .setTitle("Alert")
                    .setMessage(getString(R.string.health_checker__screen_not_fully_painted))
                    .setPositiveButton(getString(R.string.common__ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            uxHelper.hideSystemUI(getActivity());
                        }
                    })
                    .setNegativeButton(getString(R.string.common__skip), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            setTouchTestResult(screenPaintingIsComplete());
                            dialog.dismiss();
                            AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.TOUCH_TEST_COMPLETE);
                            getPlayer().nav().goNext();
                        }
                    }).show();
        }
    }

    /**
     * Shown once, 5 s after selection, unless the user has already touched the screen.
     */
    private void showInstructions() {
        if(isSelected()) {
            new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(getString(R.string.health_checker__instructions))
                    .setMessage(getString(R.string.health_checker__placing_one_finger))
                    .setPositiveButton(getString(R.string.common__ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            uxHelper.hideSystemUI(getActivity());
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Copies the whole bitmap into an int array, so 1080x1920 needs 2,073,600 ints, about 8 MB.
     * The scan stops at the first pixel that is not exactly opaque green. If every pixel is green,
     * missedPixel keeps its previous value.
     */
    private boolean screenPaintingIsComplete() {
        boolean allGreen = true;
        int width = drawingView.mBitmap.getWidth();
        int height = drawingView.mBitmap.getHeight();
        int[] pixels = new int[width * height];
        // A stride equal to the width makes index i equal to y * width + x.
        drawingView.mBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int rgbValue = pixels[i];
            if (rgbValue != Color.GREEN) {
                allGreen = false;
                missedPixel = i;
                break;
            }
        }
        return allGreen;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // let the touched coordinates be available to our DrawingView
        drawingView.onTouchEvent(motionEvent);
        // The event is forwarded before the switch, so drawing happens regardless of the action
        // handled below.
        switch (motionEvent.getAction()) {
            // A new touch cancels any pending prompt and the not-yet-shown instructions.
            case MotionEvent.ACTION_DOWN:
                if(userPromptHandler != null) {
                    userPromptHandler.removeCallbacks(userPromptRunnable);
                }
                if(instructionsHandler != null) {
                    instructionsHandler.removeCallbacks(instructionsRunnable);
                }
                promptHandlerSet = false;
                break;
            // Continued drawing postpones the prompt; the instructions are cancelled only on
            // ACTION_DOWN.
            case MotionEvent.ACTION_MOVE:
                if(userPromptHandler != null) {
                    userPromptHandler.removeCallbacks(userPromptRunnable);
                }
                promptHandlerSet = false;
                break;
            // Schedules the completion check 2000 ms after the finger lifts, unless one is already
            // pending.
            case MotionEvent.ACTION_UP:
                if(!promptHandlerSet && userPromptHandler != null) {
                    userPromptHandler.postDelayed(userPromptRunnable, 2000);
                    promptHandlerSet = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                break;
        }

        // Consumes every event so the whole gesture stream keeps arriving here.
        return true;
    }

    /**
     * Maps the boolean to a state string on a DEVICE_TOUCH result and publishes it on
     * TestResultBus.
     */
    private void setTouchTestResult(boolean isGreen) {
        TestResult result = new TestResult(TestResultType.DEVICE_TOUCH);
        if (isGreen) {
            result.setState("STATE_PASSED");
        } else {
            result.setState("STATE_FAILED");
        }
        TestResultBus.onTestResult(result);
    }

    /**
     * Converts the pixel index back to coordinates using the view's width as the row length: with
     * width 1080, index 2165 gives y = 2 and x = 5. It then outlines a rectangle 60 units wide and
     * 40 units tall around that point, which is 120x80 px with an 8 px stroke at density 2.0.
     */
    public void drawCircle(int pixel) {
        Bitmap blankBitmap = Bitmap.createBitmap(drawingView.getWidth(), drawingView.getHeight(), Bitmap.Config.ARGB_8888);
        // Integer division already truncates here, so Math.floor does not change the value.
        float circleCenterY = (float) Math.floor(pixel / blankBitmap.getWidth());
        float circleCenterX = pixel % blankBitmap.getWidth();
        float circleRadius = 20;
        Paint paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.color_orange_600, null));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeWidth(4 * screenDensity);
        Canvas bitCanvas = new Canvas(blankBitmap);
        bitCanvas.drawRect(circleCenterX - 30 * screenDensity, circleCenterY - circleRadius * screenDensity, circleCenterX + 30 * screenDensity, circleCenterY + circleRadius * screenDensity, paint);
        // Replacing the whole bitmap means only the most recent marker is visible.
        missingPixelView.setImageBitmap(blankBitmap);
    }
}
