/*
 * Identifies each device check a TestResult can describe; TestResultConverter handles only the
 * four buttons, touch, screen and the three motion sensors.
 */
package com.fenvilix.healthchecker.session.dto;

public enum TestResultType {
    DEVICE_BUTTON_HOME,
    DEVICE_BUTTON_POWER,
    DEVICE_BUTTON_VOLUME_UP,
    DEVICE_BUTTON_VOLUME_DOWN,
    DEVICE_TOUCH,
    DEVICE_SCREEN,
    DEVICE_WIFI,
    DEVICE_CELL_DATA,
    DEVICE_GYROSCOPE,
    DEVICE_MAGNETOMETER,
    DEVICE_ACCELEROMETER, 
    DEVICE_BATTERY_CHARGING,
    DEVICE_OEM_LOCK,
    DEVICE_GOOGLE_ACCOUNT
}
