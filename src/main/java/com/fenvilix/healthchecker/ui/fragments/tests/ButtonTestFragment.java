/*
 * Runs one hardware-button check (power, home, volume up or volume down) as a page in a player,
 * with the check named by the fragment argument stored under BUTTON_TEST. When the page is
 * selected and resumed, the check starts: the instructions and icon are drawn, a six-tick
 * countdown is posted on the main looper, and the check is stored as run and reported to
 * analytics. A pass comes from a volume key event on the focused root view, a screen on/off
 * broadcast for power, or the app being left and relaunched for home; DiagnosticsSession flags
 * carry that state across pause and resume. Each outcome goes to TestResultBus: a pass moves on
 * after 1.5 s, and a timeout enables retry and skip.
 */
package com.fenvilix.healthchecker.ui.fragments.tests;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.analytics.AnalyticsReporter;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;

import java.util.ArrayList;

public class ButtonTestFragment extends PlayerBaseFragment implements View.OnClickListener {


    /**
     * Argument key whose string value names the check to run; the value is compared against the
     * literal test names used in every switch below.
     */
    public static String BUTTON_TEST = "BUTTON_TEST";
    public static final int ICON_VOLUME_UP = R.drawable.ic_volume_up;
    public static final int ICON_VOLUME_DOWN = R.drawable.ic_volume_down;
    public static final int ICON_HOME = R.drawable.ic_home;
    public static final int ICON_POWER = R.drawable.ic_power;
    View view;
    /**
     * Number of countdown ticks, one per second; the check fails on the tick where count reaches
     * this value.
     */
    private int maxCount = 6;
    private Runnable timerRunnable;
    private Handler timerHandler;
    /**
     * Ticks already run in the current countdown; startTimer resets it to zero.
     */
    private int count;
    private ImageView testIcon;
    private TextView testTimerText;
    private FrameLayout testTimerFrame;
    private FrameLayout testResultFrame;
    private TextView testResultText;
    private ImageView testProgressPassed;
    private ImageView testProgressFailed;
    private Animatable progressAnimation;
    private FrameLayout testProgressFrame;
    private TextView testInstructions;
    private TextView testInstructionsExtra;
    /**
     * Name of the running check; onResume and the receiver call equals on it, so it must be
     * non-null once the view exists.
     */
    public String currentTest;
    private AppCompatButton retryButton;
    private AppCompatButton skipButton;
    private TextView buttonsIntroText;
    private PowerButtonEventsReceiver powerButtonEventsReceiver;
    /**
     * Set by the screen broadcast receiver so that a later onResume does not restart a power check
     * that has already passed.
     */
    private boolean powerButtonPassed;
    /**
     * Ordered list of checks; moveToNextTest walks it by index. Here it holds exactly one entry.
     */
    public ArrayList<String> tests = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing first keeps the list at one entry when onCreate runs again on the same
        // instance.
        tests.clear();
        // Requires arguments carrying BUTTON_TEST; a missing value leaves a null that later string
        // comparisons would dereference.
        tests.add(getArguments().getString(BUTTON_TEST));

        // Pressing power turns the screen off or on, so screen broadcasts serve as the power-press
        // signal.
        powerButtonEventsReceiver = new PowerButtonEventsReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        // Registered for the whole fragment lifetime; onReceive ignores events unless this page is
        // selected and running the power check.
        context.registerReceiver(powerButtonEventsReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // The receiver may already have been removed after a power pass, and Android throws
        // IllegalArgumentException when an unregistered receiver is removed; the catch swallows
        // that case.
        try {
            context.unregisterReceiver(powerButtonEventsReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_button_test, container, false);

        // VIEWS
        buttonsIntroText = (TextView) view.findViewById(R.id.button_intro_text);
        testInstructions = (TextView) view.findViewById(R.id.test_instructions);
        testInstructionsExtra = (TextView) view.findViewById(R.id.test_instructions_extra);
        testProgressFrame = (FrameLayout) view.findViewById(R.id.test_progress_frame);
        ImageView testProgress = (ImageView) view.findViewById(R.id.test_progress);
        // The layout's progress image must hold an Animatable drawable, or this cast throws
        // ClassCastException.
        progressAnimation = (Animatable) testProgress.getDrawable();
        testProgressFailed = (ImageView) view.findViewById(R.id.test_progress_failed);
        testProgressFailed.setVisibility(View.INVISIBLE);
        testProgressPassed = (ImageView) view.findViewById(R.id.test_progress_passed);
        testProgressPassed.setVisibility(View.INVISIBLE);
        testResultFrame = (FrameLayout) view.findViewById(R.id.test_result_frame);
        testResultFrame.setVisibility(View.INVISIBLE);
        testResultText = (TextView) view.findViewById(R.id.test_result_pass);
        testTimerFrame = (FrameLayout) view.findViewById(R.id.test_timer_frame);
        testTimerFrame.setVisibility(View.VISIBLE);
        testTimerText = (TextView) view.findViewById(R.id.test_timer_text);

        // TIMER
        timerHandler = new Handler(Looper.getMainLooper());
        // Each run is one countdown tick; startTimer posts this same runnable maxCount times at
        // one-second offsets.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // With maxCount 6 the label shows 5, 4, 3, 2, 1, 0 across the six ticks.
                count++;
                testTimerText.setText(context.getString(R.string
                        .health_checker__test_ends_in) + " " + (String.valueOf(maxCount -
                        count
                )));

                // The sixth tick, posted 5000 ms after the start, fails the check unless a pass
                // has already removed the pending ticks.
                if (count == maxCount) {
                    setTestResultFail();
                }
            }
        };

        // ICON
        testIcon = (ImageView) view.findViewById(R.id.test_icon);

        // RETRY AND SKIP BUTTONS
        retryButton = (AppCompatButton) view.findViewById(R.id.button_test_retry_button);
        retryButton.setOnClickListener(this);
        skipButton = (AppCompatButton) view.findViewById(R.id.button_test_skip_button);
        skipButton.setOnClickListener(this);


        // KICK OFF THE TEST
        currentTest = tests.get(0);
        // Only draws the first check's views; the countdown does not start until onResume runs
        // while the page is selected.
        setViewsForTest(currentTest);

        return view;
    }

    @Override
    public void selected() {
        super.selected();
        // The fragment may already be resumed when the page becomes selected, so onResume is
        // called directly to start the check.
        onResume();
    }

    @Override
    public void unSelected() {
        super.unSelected();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Unselected pages stay idle, so only the visible page ever runs a countdown.
        if (isSelected()) {
            // Test to see if we have already pressed the power button
            if (currentTest.equals("POWERBUTTON")) {
                if (DiagnosticsSession.get(context).hasReceivedPowerButton()) {
                    // The flag is cleared before passing so that a later resume does not pass the
                    // check a second time.
                    DiagnosticsSession.get(context).setHasReceivedPowerButton(false);
                    setTestResultOk();
                } else if (!powerButtonPassed) {
                    // Marks in the shared session that a power press is expected.
                    DiagnosticsSession.get(context).setWaitingForPowerButton(true);
                    setKeyListeners();
                    runTest(currentTest);
                }
            } else if (currentTest.equals("HOMEBUTTON")) {
                // This flag is set in onPause just before the app relaunches itself, so seeing it
                // here means the user left the app and came back.
                if (DiagnosticsSession.get(context).hasReceivedHomeButton()) {
                    DiagnosticsSession.get(context).setHasReceivedHomeButton(false);
                    Intent homeButtonIntent = new Intent(context, HomeButtonWaitService.class);
                    // Stops the service started in onPause when the app was detected in the
                    // background.
                    context.stopService(homeButtonIntent);
                    setTestResultOk();
                } else {
                    setKeyListeners();
                    runTest(currentTest);
                }

            } else {
                setKeyListeners();
                runTest(currentTest);
            }
        }
    }

    /**
     * Takes focus on the root view so that volume key events are delivered to its listener.
     */
    private void setKeyListeners() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean result = false;

                // Only key-down events count, so one physical press is not handled twice.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            if (getCurrentTest().equals("VOLUMEUPBUTTON")) {
                                // The listener is removed on the first matching press so that
                                // further presses cannot repeat the pass.
                                ButtonTestFragment.this.view.setOnKeyListener(null);
                                setTestResultOk();
                                // Returning true consumes the key; any other key, or a volume key
                                // that does not match the current check, returns false and keeps
                                // its normal handling.
                                result =  true;
                            }
                            break;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            if (getCurrentTest().equals("VOLUMEDOWNBUTTON")) {
                                ButtonTestFragment.this.view.setOnKeyListener(null);
                                setTestResultOk();
                                result =  true;
                            }
                            break;
                    }
                }

                return result;
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();

        // Pending ticks are removed so a check cannot time out while the fragment is paused.
        stopTimer();

        if (isSelected()) {
            // onPause runs on the main thread, so this handler posts to the main looper.
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The check runs 100 ms later; only the home check reacts to the app leaving
                    // the foreground.
                    if (currentTest.equals("HOMEBUTTON")) {
                        if (isApplicationSentToBackground(context)) {
                            Intent homeButtonIntent = new Intent(context, HomeButtonWaitService.class);
                            context.startService(homeButtonIntent);

                            // Set before relaunching so that the onResume that follows reads it
                            // and passes the home check.
                            DiagnosticsSession.get(context).setHasReceivedHomeButton(true);

                            Intent intent;
                            // Launching the app's own launch intent brings it back to the front
                            // after the home press.
                            intent = context.getPackageManager()
                                            .getLaunchIntentForPackage(context.getPackageName());
                            context.startActivity(intent);
                        }
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Posts at 0, 1000, 2000, 3000, 4000 and 5000 ms; each post runs timerRunnable once and raises
     * count by one.
     */
    private void startTimer() {
        count = 0;
        for (int i = 0; i < maxCount; i++) {
            timerHandler.postDelayed(timerRunnable, i * 1000);
        }
    }

    /**
     * Drops every pending tick, since all posts share the single timerRunnable instance.
     */
    private void stopTimer() {
        timerHandler.removeCallbacks(timerRunnable);
    }

    private void runTest(String test) {
        // Guards against running while detached, because the steps that follow use context,
        // resources and views.
        if (isAdded()) {
            currentTest = test;
            resetTimer();

            // Persists that this check has been started; names outside the four known checks are
            // not stored.
            markTestAsRun(test);
        }
    }

    private void markTestAsRun(String test) {
        TestStateStorage stateStorage = new TestStateStorage(context);
        switch (test) {
            case "POWERBUTTON":
                stateStorage.setPowerButtonRan(true);
                break;
            case "HOMEBUTTON":
                stateStorage.setHomeButtonRan(true);
                break;
            case "VOLUMEDOWNBUTTON":
                stateStorage.setVolumeDownTestRan(true);
                break;
            case "VOLUMEUPBUTTON":
                stateStorage.setVolumeUpTestRan(true);
                break;
        }
    }

    public String getCurrentTest() {
        return currentTest;
    }

    /**
     * Builds the instruction text, icon and frame visibility for a check; a name matching no case
     * leaves the views as they are.
     */
    private void setViewsForTest(String test) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) testIcon.getLayoutParams();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Density fills in here so the icon size can be given in dp and turned into pixels.
        wm.getDefaultDisplay().getMetrics(metrics);

        String press = context.getString(R.string.health_checker__press_the);
        // Each message is built as the prefix, the button name and this suffix, joined by single
        // spaces.
        String buttonIf = context.getString(R.string.health_checker__button_time_allowed);

        switch (test) {
            case "POWERBUTTON":
                String instructionPower = context.getString(R.string.health_checker__power);

                String powerMessage = press + " " + instructionPower + " " + buttonIf;
                Spannable powerSpannable = new SpannableString(powerMessage);
                ForegroundColorSpan powerForegroundColorSpan = new ForegroundColorSpan(ResourcesCompat
                        .getColor(getResources(), R.color.default_theme_color, null));
                // The span starts where the button name first occurs in the message; with a
                // 9-character prefix and a 5-character name it covers indices 10 to 15.
                powerSpannable.setSpan(powerForegroundColorSpan, powerMessage.indexOf
                        (instructionPower), powerMessage.indexOf(instructionPower) +
                        instructionPower.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                testInstructions.setText(powerSpannable);
                testInstructionsExtra.setVisibility(View.VISIBLE);
                testInstructionsExtra.setText(context.getString(R.string
                        .health_checker__your_screen_will_turn_off));

                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), ICON_POWER,
                        null));
                // 100 dp in pixels: at density 2.0 the icon becomes 200 by 200 px. The values are
                // written to the icon's existing layout params.
                params.width = (int) (100 * metrics.density);
                params.height = (int) (100 * metrics.density);

                testTimerFrame.setVisibility(View.VISIBLE);
                testProgressFrame.setVisibility(View.VISIBLE);
                testResultFrame.setVisibility(View.INVISIBLE);

                break;
            case "HOMEBUTTON":
                String instructionHome = context.getString(R.string.health_checker__home);

                String homeMessage = press + " " + instructionHome + " " + buttonIf;
                Spannable homeSpannable = new SpannableString(homeMessage);
                ForegroundColorSpan homeForegroundColorSpan = new ForegroundColorSpan(ResourcesCompat
                        .getColor(getResources(), R.color.default_theme_color, null));
                homeSpannable.setSpan(homeForegroundColorSpan, homeMessage.indexOf
                        (instructionHome), homeMessage.indexOf(instructionHome) +
                        instructionHome.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                testInstructions.setText(homeSpannable);
                testInstructionsExtra.setVisibility(View.VISIBLE);
                testInstructionsExtra.setText(context.getString(R.string
                        .health_checker__your_screen_will_go_white));

                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), ICON_HOME,
                        null));
                params.width = (int) (100 * metrics.density);
                params.height = (int) (100 * metrics.density);

                testTimerFrame.setVisibility(View.VISIBLE);
                testProgressFrame.setVisibility(View.VISIBLE);
                testResultFrame.setVisibility(View.INVISIBLE);
                break;
            case "VOLUMEUPBUTTON":
                String instructionVolumeUp = context.getString(R.string.health_checker__vol_up);

                String volumeUpMessage = press + " " + instructionVolumeUp + " " + buttonIf ;
                Spannable volumeUpSpannable = new SpannableString(volumeUpMessage);
                ForegroundColorSpan volumeUpForegroundColorSpan = new ForegroundColorSpan
                        (ResourcesCompat.getColor(getResources(), R.color
                                .default_theme_color, null));
                volumeUpSpannable.setSpan(volumeUpForegroundColorSpan,
                        volumeUpMessage.indexOf(instructionVolumeUp), volumeUpMessage
                                .indexOf(instructionVolumeUp) + instructionVolumeUp
                                .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                // The intro text is made visible only in the volume-up case; the other cases leave
                // its visibility unchanged.
                buttonsIntroText.setVisibility(View.VISIBLE);
                testInstructions.setText(volumeUpSpannable);
                // Volume checks have no extra note; the text is cleared while its visibility stays
                // as before.
                testInstructionsExtra.setText("");

                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(),
                        ICON_VOLUME_UP, null));
                params.width = (int) (100 * metrics.density);
                params.height = (int) (100 * metrics.density);

                testTimerFrame.setVisibility(View.VISIBLE);
                testProgressFrame.setVisibility(View.VISIBLE);
                testResultFrame.setVisibility(View.INVISIBLE);
                break;
            case "VOLUMEDOWNBUTTON":
                String instructionVolumeDown = context.getString(R.string.health_checker__vol_down);

                String volumeDownMessage = press + " " + instructionVolumeDown + " " + buttonIf;
                Spannable volumeDownSpannable = new SpannableString(volumeDownMessage);
                ForegroundColorSpan volumeDownForegroundColorSpan = new ForegroundColorSpan
                        (ResourcesCompat.getColor(getResources(), R.color
                                .default_theme_color, null));
                volumeDownSpannable.setSpan(volumeDownForegroundColorSpan, volumeDownMessage
                        .indexOf(instructionVolumeDown), volumeDownMessage.indexOf
                        (instructionVolumeDown) + instructionVolumeDown.length(), Spannable
                        .SPAN_INCLUSIVE_INCLUSIVE);
                testInstructions.setText(volumeDownSpannable);
                testInstructionsExtra.setText("");

                testIcon.setImageDrawable(VectorDrawableCompat.create(getResources(),
                        ICON_VOLUME_DOWN, null));
                params.width = (int) (100 * metrics.density);
                params.height = (int) (100 * metrics.density);

                testTimerFrame.setVisibility(View.VISIBLE);
                testProgressFrame.setVisibility(View.VISIBLE);
                testResultFrame.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Starts or restarts the current check from a clean state; runTest and restartTest both go
     * through here.
     */
    private void resetTimer() {
        timerHandler.removeCallbacks(timerRunnable);
        testProgressFailed.setVisibility(View.INVISIBLE);
        testProgressPassed.setVisibility(View.INVISIBLE);
        // Stopping first makes start() run the progress animation again from the beginning.
        if (progressAnimation.isRunning()) {
            progressAnimation.stop();
        }
        progressAnimation.start();
        testTimerFrame.setVisibility(View.VISIBLE);

        // Redraws the views so that result frames left from an earlier run are hidden again.
        setViewsForTest(currentTest);

        sendTestStartedEvent(currentTest);

        // Retry and skip stay disabled while the countdown runs; only setTestResultFail enables
        // them.
        retryButton.setEnabled(false);
        skipButton.setEnabled(false);

        startTimer();
    }

    /**
     * Reports the start of the named check; any other name sends nothing.
     */
    private void sendTestStartedEvent(String currentTest) {
        switch (currentTest) {
            case "POWERBUTTON":
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent
                        .POWER_TEST_STARTED);
                break;
            case "HOMEBUTTON":
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent
                        .HOME_TEST_STARTED);
                break;
            case "VOLUMEUPBUTTON":
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent
                        .VOLUME_UP_TEST_STARTED);
                break;
            case "VOLUMEDOWNBUTTON":
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent
                        .VOLUME_DOWN_TEST_STARTED);
                break;
        }
    }

    /**
     * Reports the end of the named check, whether it passed or failed.
     */
    private void sendTestCompleteEvent(String currentTest) {
        switch (currentTest) {
            case "POWERBUTTON":
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent
                        .POWER_TEST_COMPLETE);
                break;
            case "HOMEBUTTON":
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent
                        .HOME_TEST_COMPLETE);
                break;
            case "VOLUMEUPBUTTON":
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent
                        .VOLUME_UP_TEST_COMPLETE);
                break;
            case "VOLUMEDOWNBUTTON":
                AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent
                        .VOLUME_DOWN_TEST_COMPLETE);
                break;
        }    }

    /**
     * Reached from the final countdown tick; no ticks remain pending at that point, so no timer
     * stop is needed.
     */
    protected void setTestResultFail() {
        testProgressFailed.setVisibility(View.VISIBLE);
        testProgressPassed.setVisibility(View.INVISIBLE);
        testTimerFrame.setVisibility(View.INVISIBLE);
        testResultText.setTextColor(Color.RED);
        testResultText.setText(context.getString(R.string.health_checker__fail));

        testResultFrame.setVisibility(View.VISIBLE);

        // The user may now rerun the check or move past it.
        retryButton.setEnabled(true);
        skipButton.setEnabled(true);

        // Publishes a failed result whose type matches the current button.
        switch (currentTest) {
            case "POWERBUTTON":
                TestResult powerResult = new TestResult(TestResultType
                        .DEVICE_BUTTON_POWER);
                powerResult.setState("STATE_FAILED");
                TestResultBus.onTestResult(powerResult);
                break;
            case "HOMEBUTTON":
                TestResult homeResult = new TestResult(TestResultType
                        .DEVICE_BUTTON_HOME);
                homeResult.setState("STATE_FAILED");
                TestResultBus.onTestResult(homeResult);
                break;
            case "VOLUMEUPBUTTON":
                TestResult volumeUpResult = new TestResult(TestResultType
                        .DEVICE_BUTTON_VOLUME_UP);
                volumeUpResult.setState("STATE_FAILED");
                TestResultBus.onTestResult(volumeUpResult);
                break;
            case "VOLUMEDOWNBUTTON":
                TestResult volumeDownResult = new TestResult(TestResultType
                        .DEVICE_BUTTON_VOLUME_DOWN);
                volumeDownResult.setState("STATE_FAILED");
                TestResultBus.onTestResult(volumeDownResult);
                break;
        }
        // Analytics count a failure as a completion too.
        sendTestCompleteEvent(currentTest);
    }

    /**
     * Callable from the key listener, the screen receiver and onResume; stopping the timer first
     * keeps a late tick from reporting a failure after the pass.
     */
    public void setTestResultOk() {
        stopTimer();

        testProgressFailed.setVisibility(View.INVISIBLE);
        testProgressPassed.setVisibility(View.VISIBLE);
        testTimerFrame.setVisibility(View.INVISIBLE);

        testResultText.setText(context.getString(R.string.health_checker__pass));
        testResultText.setTextColor(Color.GREEN);
        testResultFrame.setVisibility(View.VISIBLE);

        // Both buttons stay disabled, because the page moves on by itself after a pass.
        retryButton.setEnabled(false);
        skipButton.setEnabled(false);

        sendTestCompleteEvent(currentTest);
        setResultOk();


    }

    /**
     * Publishes a passed result for the current button and then schedules the move to the next
     * check.
     */
    private void setResultOk() {
        switch (currentTest) {
            case "VOLUMEUPBUTTON":
                TestResult volumeUpResult = new TestResult(TestResultType
                        .DEVICE_BUTTON_VOLUME_UP);
                volumeUpResult.setState("STATE_PASSED");
                TestResultBus.onTestResult(volumeUpResult);
                break;
            case "VOLUMEDOWNBUTTON":
                TestResult volumeDownResult = new TestResult(TestResultType
                        .DEVICE_BUTTON_VOLUME_DOWN);
                volumeDownResult.setState("STATE_PASSED");
                TestResultBus.onTestResult(volumeDownResult);
                break;
            case "POWERBUTTON":
                TestResult buttonPowerResult = new TestResult(TestResultType
                        .DEVICE_BUTTON_POWER);
                buttonPowerResult.setState("STATE_PASSED");
                TestResultBus.onTestResult(buttonPowerResult);
                break;
            case "HOMEBUTTON":
                TestResult buttonHomeResult = new TestResult(TestResultType
                        .DEVICE_BUTTON_HOME);
                buttonHomeResult.setState("STATE_PASSED");
                TestResultBus.onTestResult(buttonHomeResult);
                break;
        }

        // Handler() binds to the calling thread's looper, here the main one, so moveToNextTest
        // runs on the UI thread 1500 ms after the pass.
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveToNextTest();
            }
        }, 1500);
    }

    private void moveToNextTest() {
        // With the single entry list, index 0 is not below size minus one (0), so the else branch
        // finishes the page.
        if (tests.indexOf(currentTest) < (tests.size() - 1)) {
            runTest(tests.get(tests.indexOf(currentTest) + 1));
        } else {
            setButtonTestsComplete();
        }
    }

    /**
     * Ends the button page: stops the home wait service, puts the state back to the first check
     * and asks the player to move to the next page.
     */
    private void setButtonTestsComplete() {
        Intent homeButtonIntent = new Intent(context, HomeButtonWaitService.class);
        context.stopService(homeButtonIntent);

        // Resetting these lets the page run again from the start if it is shown again.
        currentTest = tests.get(0);
        powerButtonPassed = false;

        getPlayer().nav().goNext();
    }

    /**
     * Retry path; the null check covers a call made before onCreateView has built the timer.
     */
    private void restartTest() {
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }

        resetTimer();
    }

    /**
     * Retry reruns the same check; skip moves on exactly as a pass would, but without publishing a
     * result.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_test_retry_button) {
            restartTest();
        } else if (id == R.id.button_test_skip_button) {
            moveToNextTest();
        }
    }

    /**
     * Inner receiver, so it reads this fragment's selection state and current check and can
     * unregister itself.
     */
    public class PowerButtonEventsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any screen on or off event while the power check is showing counts as a press.
            if (isSelected() && currentTest.equals("POWERBUTTON")) {
                // Both session flags are cleared so that onResume does not act on this press
                // again.
                if (DiagnosticsSession.get(ButtonTestFragment.this.context).hasReceivedPowerButton()) {
                    DiagnosticsSession.get(ButtonTestFragment.this.context).setHasReceivedPowerButton(false);
                }
                if (DiagnosticsSession.get(ButtonTestFragment.this.context).isWaitingForPowerButton()) {
                     DiagnosticsSession.get(ButtonTestFragment.this.context).setWaitingForPowerButton(false);
                }

                powerButtonPassed = true;
                setTestResultOk();
                // Unregistered after the first pass, so later screen events are never delivered
                // here; onDestroy tolerates the receiver already being gone.
                ButtonTestFragment.this.context.unregisterReceiver(powerButtonEventsReceiver);
            }
        }
    }

    /**
     * Reports true when the app's own process is at any importance level other than foreground,
     * which onPause treats as the home press having taken effect.
     */
    public boolean isApplicationSentToBackground(final Context c) {
        // The importance of this app's own process tells whether it is still in the foreground.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
