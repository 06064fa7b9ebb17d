/*
 * Shows a white screen with a marker while the paired device drives the test, reacting to remote
 * commands. selected() saves the window brightness in the scratch pad and sets it to 0.5. It then
 * subscribes a CommandEvent, resets the feedback and marker, and adds the keep-on and fullscreen
 * flags; unSelected undoes each of these. CommandEvent turns each command into feedback text,
 * marker and action bar visibility, or a delayed reset on the main-thread handler. RESULT_ACCEPTED
 * turns the payload into a DEVICE_SCREEN test result, publishes it and moves the player on.
 */
package com.fenvilix.healthchecker.ui.fragments.buddy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.ui.plays.remote.RemoteControlPlugin;
import com.fenvilix.healthchecker.ui.plays.remote.dto.CommandDTO;

/**
 * WhiteScreenFragment
 * This fragment lets the user know the app is doing stuff on the back buddy
 */
public class WhiteScreenFragment extends PlayerBaseFragment {

    View view;

    /**
     * Main-looper handler for the delayed reset after a move. Every command except RESULT_ACCEPTED
     * and unknown ones clears it first, so a stale reset can't undo newer feedback.
     */
    private Handler handler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(getArguments().getInt("LAYOUT", getLayout()), container, false);
        handler = new Handler(Looper.getMainLooper());
        return view;
    }

    @Override
    public void selected() {
        super.selected();

        // set the brightness of the screen to 50%, keeping the old value
        Window window = getPlayer().getActivity().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The previous value may be negative, which lets the window follow the system brightness;
        // it is stored as a Float for unSelected to restore.
        getScratchPad().put("BRIGHTNESS", lp.screenBrightness);
        lp.screenBrightness = 0.5f;
        window.setAttributes(lp);

        RemoteControlPlugin.subscribe(context, new CommandEvent());
        feedback(null);
        hideMaker(false);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void unSelected() {
        super.unSelected();
        RemoteControlPlugin.unSubscribe(context, CommandEvent.class);
        // Cancels any pending delayed reset so it cannot run after the fragment is left.
        clearCallBacks();

        // return the users brightness
        Window window = getPlayer().getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Relies on selected() having stored "BRIGHTNESS" first; if it is missing, unboxing the
        // null throws.
        lp.screenBrightness = (Float) getScratchPad().get("BRIGHTNESS");
        window.setAttributes(lp);
    }


    private void clearCallBacks() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The fragment layout
     *
     * @return the layout resource id
     */
    protected int getLayout() {
        return R.layout.buddy_fragment_white_screen;
    }

    /**
     * @param hide hide the marker
     */
    void hideMaker(boolean hide) {
        ImageView marker = (ImageView) view.findViewById(R.id.marker);
        if (marker != null) {
            marker.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * @param feedback feedback to the user
     */
    void feedback(String feedback) {
        TextView feedbackTxtView = (TextView) view.findViewById(R.id.feedback);
        if (feedbackTxtView != null) {
            feedbackTxtView.removeCallbacks(null);
            // Null or empty text hides the feedback, and INVISIBLE keeps its space in the layout.
            if (TextUtils.isEmpty(feedback)) {
                feedbackTxtView.setVisibility(View.INVISIBLE);
            } else {
                feedbackTxtView.setVisibility(View.VISIBLE);
                feedbackTxtView.setText(feedback);
            }
        }
    }

    private void hideActionBar(boolean hide) {
        if (getPlayer().getActivity().getSupportActionBar() != null) {
            if (hide) {
                getPlayer().getActivity().getSupportActionBar().hide();
            } else {
                getPlayer().getActivity().getSupportActionBar().show();
            }
        }
    }

    /*
    * External Command received
    *
     */
    public class CommandEvent implements RemoteControlPlugin.IReceiveCommand {

        @Override
        public void onEvent(Context context, CommandDTO commandDTO) {
            Boolean cracked;
            switch (commandDTO.getCommandEnum()) {
                case PICTURE_TAKEN:
                    clearCallBacks();
                    feedback(context.getString(R.string.health_checker__analysing_image));
                    hideMaker(true);
                    break;

                case START:
                case REPEAT_TEST:
                    clearCallBacks();
                    feedback(null);
                    hideMaker(false);
                    hideActionBar(false);
                    break;

                // Both enum spellings are handled identically.
                case DEVIEC_MOVED:
                case DEVICE_MOVED:
                    clearCallBacks();
                    hideMaker(true);
                    feedback(context.getString(R.string.health_checker__device_moved));
                    // After 2000 ms the feedback clears and the marker and action bar come back,
                    // unless a later command clears this callback first.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            feedback(null);
                            hideMaker(false);
                            hideActionBar(false);
                        }
                    }, 2000);

                    break;

                case RESULT_OBTAINED:
                    clearCallBacks();
                    feedback(context.getString(R.string.health_checker__please_wait));
                    hideMaker(true);
                    // the result itself comes as the payload of the accept command
                    break;

                case RESULT_ACCEPTED:
                    cracked = null;
                    if (commandDTO.getPayload() != null) {
                        // Any payload containing "true", in any case, counts as cracked and maps
                        // to STATE_FAILED; other payloads map to STATE_PASSED. With no payload,
                        // cracked stays null and maps to STATE_INDETERMINATE.
                        cracked = commandDTO.getPayload().toLowerCase().contains("true");
                    }
                    // The verdict is this device's glass result: published like every test
                    // result, so the session stores and uploads it and the glass row shows it.
                    TestResult result = new TestResult(TestResultType.DEVICE_SCREEN);
                    result.setState(cracked == null ? TestConstants.STATE_INDETERMINATE : cracked ? TestConstants.STATE_FAILED : TestConstants.STATE_PASSED);
                    // Marks the screen test as run before the result is published.
                    new TestStateStorage(context).setScreenTestRan(true);
                    TestResultBus.onTestResult(result);
                    // The verdict, which may be null, is left in the scratch pad for the next
                    // screen before the player advances.
                    getScratchPad().put("RESULT_CRACKED_KEY", cracked);
                    getPlayer().nav().goNext();
                    break;

                case HIDE_MARKER:
                    clearCallBacks();
                    feedback(null);
                    hideMaker(true);
                    // Unlike the other cases, HIDE_MARKER also hides the action bar.
                    hideActionBar(true);
                    break;

                default:
                    break;
            }
        }
    }

}
