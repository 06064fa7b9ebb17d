package com.fenvilix.common.settings;

import android.app.Dialog;

/**
 * A preference that closes its settings screen itself; true when it has handled the close.
 */
public interface IPreferenceClose {
    boolean close(Dialog dialog);
}
