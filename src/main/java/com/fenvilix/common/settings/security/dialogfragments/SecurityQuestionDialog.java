package com.fenvilix.common.settings.security.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvilix.R;
import com.fenvilix.common.settings.security.base.BaseDialogFragment;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;

/**
 * Forgotten PIN: the stored security answer allows a new four-digit PIN to be set
 */
public class SecurityQuestionDialog extends BaseDialogFragment {

    public static SecurityQuestionDialog newInstance() {
        return new SecurityQuestionDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        final ISettings settings = new SettingsAdapter(getContext());
        final EditText answer = new EditText(getContext());
        answer.setHint(R.string.common__security_answer);
        final EditText pin = new EditText(getContext());
        pin.setHint(R.string.common__security_new_pin);
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(answer);
        layout.addView(pin);

        return new AlertDialog.Builder(getContext())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newPin = pin.getText().toString();
                        String stored = settings.getSecurityQuestion().trim();
                        if (!stored.isEmpty() && answer.getText().toString().trim().equalsIgnoreCase(stored)
                                && newPin.matches("\\d{4}")) {
                            settings.setPin(newPin);
                            settings.setFailedPinAttempts(0);
                            settings.setCountdown(0L);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
