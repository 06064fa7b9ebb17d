package com.fenvilix.healthchecker.ui.plays.remote.enums;

import java.io.Serializable;

/**
 * Role of this device in a remote session.
 */

public enum Type implements Serializable {
    /**
     * The toString of this value is sent as the mode header.
     */
    Buddy,
    Target
}
