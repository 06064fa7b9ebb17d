/*
 * A plain set of intro kinds, with ALL listed as a separate constant alongside the others.
 */
package com.fenvilix.healthchecker.ui.plays.enums;

public enum IntroType {

    DEVICE_BUTTON_ALL,
    DEVICE_GLASS_SELECTOR,
    DEVICE_MIRROR,
    DEVICE_BUDDY_TARGET,
    DEVICE_TOUCH,
    ALL;
}
