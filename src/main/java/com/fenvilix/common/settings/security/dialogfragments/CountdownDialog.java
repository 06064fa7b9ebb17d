/*
 * Shows a lockout countdown dialog that starts at 30 seconds, ticking once a second and showing
 * the remaining whole seconds as two digits. Each tick stores the remaining time in settings. When
 * the timer runs out, it zeroes the stored countdown and failed PIN attempts and dismisses the
 * dialog. The timer starts while the dialog is being created and is cancelled when the fragment's
 * view is destroyed.
 */
package com.fenvilix.common.settings.security.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.settings.security.base.BaseDialogFragment;
import com.fenvilix.common.settings.security.base.IDialogCallback;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;

public class CountdownDialog extends BaseDialogFragment {
    private static IDialogCallback callback;
    private Dialog dialog;
    private TextView firstDigitView;
    private TextView secondDigitView;
    private ISettings settings;
    private MyCounter counter;

    public static CountdownDialog newInstance(IDialogCallback cb) {
        callback = cb;
        return new CountdownDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        settings = new SettingsAdapter(getContext());
        // Resets the stored countdown before initViews reads it back, so each new dialog runs the
        // full 30000 ms.
        settings.setCountdown(30000L);
        Dialog dialog;
        // Tablets get a fixed popup size from resources; phones fill the screen.
        if (getResources().getBoolean(R.bool.isTablet)) {
            dialog = createTabletDialog();
        } else {
            dialog = createPhoneDialog();
        }

        initViews(dialog);

        return dialog;
    }

    private Dialog createTabletDialog() {
        dialog = createDialog();
        int width = getResources().getDimensionPixelSize(R.dimen.popup_width);
        int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
        dialog.getWindow().setLayout(width, height);

        return dialog;
    }

    private Dialog createPhoneDialog() {
        dialog = createDialog();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    private Dialog createDialog() {
        dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_countdown_timer_dialog);
        // The flag goes on the dialog window only, so it ends with the dialog.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));

        return dialog;
    }

    private void initViews(Dialog dialog) {

        hideKeyboard();
        firstDigitView = (TextView) dialog.findViewById(R.id.firstDigit);
        secondDigitView = (TextView) dialog.findViewById(R.id.secondDigit);

        // Counts down from the stored value in 1000 ms steps.
        counter = new MyCounter(settings.getCountdown(), 1000L);
        counter.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise write settings
        // and touch the dialog's views after the view is gone.
        if (counter != null) {
            counter.cancel();
            counter = null;
        }
        super.onDestroyView();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so this hides the keyboard only if it is
        // showing when the dialog is built.
        imm.toggleSoftInput(0, 0);
    }


    public class MyCounter extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to
         *                          {#link #start()} until the countdown is done and
         *                          {#link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {#link #onTick(long)} callbacks.
         */
        public MyCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Zeroing the stored failure count ends the lockout, since the PIN dialog locks only
            // at three or more stored failures.
            settings.setCountdown(0L);
            settings.setFailedPinAttempts(0);
            // Uses the dialog field set in createDialog, the same object onCreateDialog returned.
            dialog.dismiss();

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits whole seconds into two digits: 27500 ms gives 27, shown as 2 and 7; 5300 ms
            // gives 5, shown as 0 and 5 by the branch below.
            long second = millisUntilFinished / 1000L;
            String strTime = String.valueOf(second);
            String firstDigit = strTime.substring(0, 1);
            String secondDigit = strTime.substring(1);
            if (second < 10L) {
                firstDigit = "0";
                secondDigit = strTime;
            }
            firstDigitView.setText(firstDigit);
            secondDigitView.setText(secondDigit);
            settings.setCountdown(millisUntilFinished);
        }
    }
}
