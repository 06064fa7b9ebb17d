package com.fenvilix.healthchecker.ui.plays.enums;

/**
 * Side plays reached from intros and results through PunchOutLauncher.
 */
public enum PunchOutType {
    BUDDY_HOW_TO,
    BUDDY_INSTALL,
    RESULTS_FIND_OUT_MORE
}
