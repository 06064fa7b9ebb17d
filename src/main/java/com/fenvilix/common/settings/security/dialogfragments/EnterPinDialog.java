/*
 * Asks for a four-digit PIN in four single-character fields: typing in a field moves focus to the
 * next, and a change in the fourth compares the joined digits with the stored PIN. A match reports
 * true with the request code to the static callback, clears the stored failure count and closes
 * the dialog. A mismatch raises the stored count and hands over to the lockout countdown once it
 * reaches 3, then clears the fields, shakes them and refocuses the first. A forgotten-PIN button
 * opens the security question dialog and is hidden when no question is stored. The callback and
 * request code are static, so all instances share them and newInstance must set them before the
 * dialog is shown.
 */
package com.fenvilix.common.settings.security.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvilix.R;
import com.fenvilix.common.settings.security.base.BaseDialogFragment;
import com.fenvilix.common.settings.security.base.IDialogCallback;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EnterPinDialog extends BaseDialogFragment {
    private static IDialogCallback callback;
    /**
     * Kept from the last two-argument newInstance call; the one-argument version leaves it
     * unchanged.
     */
    private static int requestCode;
    private List<EditText> pinFields;
    private TextWatcher pinWatcher;
    /**
     * Holds the stored failure count plus the latest wrong entry. Each wrong entry writes this
     * count to settings, replacing the stored value.
     */
    private int failedAttempts;
    private Dialog dialog;
    /**
     * Layout used by createDialog; setContentView changes it and only has an effect if called
     * before the dialog is created.
     */
    int layoutResId = R.layout.fragment_enter_pin_dialog;
    private ISettings settings;

    public static EnterPinDialog newInstance(IDialogCallback cb) {
        callback = cb;
        return new EnterPinDialog();
    }

    public static EnterPinDialog newInstance(int requestcode, IDialogCallback cb) {
        callback = cb;
        requestCode = requestcode;
        return new EnterPinDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        // Must be set before the dialog is built, because createDialog reads the stored security
        // question through it.
        settings = new SettingsAdapter(getContext());

        final boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        //used to lockout user after attempts
        startCountdownIfLocked();

        final Dialog dialog;
        if (isTablet) {
            dialog = createTabletDialog();
        } else {
            dialog = createPhoneDialog();
        }
        setupPinFields(dialog);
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
        dialog.setContentView(layoutResId);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        // Copies the activity window's flags onto the dialog window.
        dialog.getWindow().addFlags(getActivity().getWindow().getAttributes().flags);
        updateForgottenPinButton(dialog);

        return dialog;
    }

    private void updateForgottenPinButton(Dialog dialog) {
        if (settings.getSecurityQuestion().isEmpty()) {
            dialog.findViewById(R.id.forgotten_pin_button).setVisibility(View.GONE);
        }
    }

    private void setupPinFields(final Dialog dialog) {
        pinFields = new ArrayList<>();
        pinFields.add((EditText) dialog.findViewById(R.id.pin_one));
        pinFields.add((EditText) dialog.findViewById(R.id.pin_two));
        pinFields.add((EditText) dialog.findViewById(R.id.pin_three));
        pinFields.add((EditText) dialog.findViewById(R.id.pin_four));

        showKeyboardOnFocus();
        addPinWatchers();
        setupForgottenPinButton(dialog);
    }

    private void showKeyboardOnFocus() {
        pinFields.get(0).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs when the first field either gains or loses focus, and toggles the keyboard
                // rather than only showing it.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
    }


    private void addPinWatchers() {
        for (final EditText pinField : pinFields) {
            // pinWatcher ends up holding the watcher made for the last field, pin_four, which
            // clearPinFields relies on.
            pinWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Fires on any change, deletions included: fields one to three pass focus on,
                    // and the fourth runs the check. E.g. typing 1, 2, 3, 4 moves focus three
                    // times and checks once.
                    if (pinField == pinFields.get(0)) {
                        pinFields.get(1).requestFocus();
                    } else if (pinField == pinFields.get(1)) {
                        pinFields.get(2).requestFocus();
                    } else if (pinField == pinFields.get(2)) {
                        pinFields.get(3).requestFocus();
                    } else if (pinField == pinFields.get(3)) {
                        checkPin();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

            pinField.addTextChangedListener(pinWatcher);
        }
    }

    private void setupForgottenPinButton(final Dialog dialog) {
        Button forgottenPinButton = (Button) dialog.findViewById(R.id.forgotten_pin_button);

        forgottenPinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityQuestionDialog.newInstance().show(getActivity().getSupportFragmentManager(), "Security Dialog");
                dialog.dismiss();
            }
        });
    }

    private void startCountdownIfLocked() {
        // Three stored failures lock the PIN: with 2 stored, one more wrong entry makes 3 and
        // triggers the countdown.
        if (settings.getFailedPinAttempts() >= 3) {

            // Passes the same static callback on to the countdown flow.
            new com.fenvilix.common.settings.security.SecurityManager().Countdown(getActivity(), callback);

            dismiss();
        }
    }

    private void checkPin() {
        String pin = "";
        for (EditText pinField : pinFields) {
            // Only fields holding exactly one character are joined, so an empty field is skipped
            // rather than failing: fields 1, empty, 3, 4 join to 134.
            if (pinField.length() == 1) {
                pin += pinField.getText().toString();
            }
        }

        if (pin.equals(settings.getPin())) {
            WeakReference<IDialogCallback> callbackWeakReference = new WeakReference<IDialogCallback>(callback);
            callback = callbackWeakReference.get();
            // Calls back with true and the static request code before the failure count is reset
            // and the dialog closed.
            callback.dialogCallback(true, requestCode);
            settings.setFailedPinAttempts(0);
            hideKeyboard();
            dialog.dismiss();
        } else {
            failedAttempts = settings.getFailedPinAttempts() + 1;
            settings.setFailedPinAttempts(failedAttempts);
            // Checks the lock right after storing the new count, so the third wrong entry triggers
            // the countdown at once.
            startCountdownIfLocked();
            clearPinFields();
            shakePinView();
            focusFirstPin();
        }
    }

    private void clearPinFields() {
        // Detaching the fourth field's watcher while clearing stops setText from calling checkPin
        // again on the cleared fields; the other fields' watchers still fire and move focus, which
        // focusFirstPin later resets.
        pinFields.get(3).removeTextChangedListener(pinWatcher);
        for (EditText pinField : pinFields) {
            pinField.setText("");
        }
        pinFields.get(3).addTextChangedListener(pinWatcher);
    }

    private void shakePinView() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        LinearLayout myView = (LinearLayout) dialog.findViewById(R.id.shake_me);
        myView.startAnimation(shake);
    }

    private void focusFirstPin() {
        // Makes the first field focusable before asking for focus, so the request can succeed.
        pinFields.get(0).setFocusable(true);
        pinFields.get(0).setFocusableInTouchMode(true);
        pinFields.get(0).requestFocus();
    }

    public void setContentView(int layout) {
        layoutResId = layout;
    }
}
