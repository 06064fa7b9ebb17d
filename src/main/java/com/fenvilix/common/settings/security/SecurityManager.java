package com.fenvilix.common.settings.security;

import android.support.v4.app.FragmentActivity;

import com.fenvilix.common.settings.security.base.IDialogCallback;
import com.fenvilix.common.settings.security.dialogfragments.CountdownDialog;

/**
 * Starts the PIN lockout countdown
 */
public class SecurityManager {

    public void Countdown(FragmentActivity activity, IDialogCallback callback) {
        CountdownDialog.newInstance(callback).show(activity.getSupportFragmentManager(), CountdownDialog.class.getSimpleName());
    }
}
