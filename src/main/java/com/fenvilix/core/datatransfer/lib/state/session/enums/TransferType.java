package com.fenvilix.core.datatransfer.lib.state.session.enums;

/**
 * Wifi is the phone-to-phone transfer; GoogleDrive and Aws are the cloud back ends.
 */
public enum TransferType {
    Wifi,
    GoogleDrive,
    Aws
}
