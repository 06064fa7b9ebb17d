package com.fenvilix.common.settings.security.base;

/**
 * Result of a PIN lock dialog
 */
public interface IDialogCallback {
    void dialogCallback(boolean success, int requestCode);
}
