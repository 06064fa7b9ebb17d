/*
 * A plain set of test kinds, where DEVICE_BUDDY_BUDDY is the test the Buddy menu entries launch.
 */
package com.fenvilix.healthchecker.ui.plays.enums;

public enum TestType {

    DEVICE_BUTTON_HOME,
    DEVICE_BUTTON_POWER,
    DEVICE_BUTTON_VOLUME_UP,
    DEVICE_BUTTON_VOLUME_DOWN,
    DEVICE_MIRROR,
    DEVICE_BUDDY_TARGET,
    DEVICE_BUDDY_BUDDY,
    DEVICE_TOUCH,
    DEVICE_BATTERY_CONDITION,
    ALL;
}
