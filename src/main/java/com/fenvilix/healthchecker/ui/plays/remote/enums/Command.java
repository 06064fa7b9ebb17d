/*
 * Names the remote commands; CommandDTO stores and resolves them by their exact constant names.
 */
package com.fenvilix.healthchecker.ui.plays.remote.enums;

import java.io.Serializable;

public enum Command implements Serializable {
    START,
    HIDE_MARKER,
    PICTURE_TAKEN,
    NO_DEVICE,
    COMMS_ERROR,
    DEVICE_MOVED,
    DEVIEC_MOVED,
    RESULT_OBTAINED,
    REPEAT_TEST,
    RESULT_ACCEPTED
}
