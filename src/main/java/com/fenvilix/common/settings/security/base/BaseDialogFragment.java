package com.fenvilix.common.settings.security.base;

import android.support.v4.app.DialogFragment;

/**
 * Common base of the PIN lock dialogs
 */
public abstract class BaseDialogFragment extends DialogFragment {
}
