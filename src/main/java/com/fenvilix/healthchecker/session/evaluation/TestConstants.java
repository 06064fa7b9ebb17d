/*
 * Shared string constants for test kinds, test names, result labels and test states; TestResult,
 * TestResultConverter and InsuranceTests compare against the STATE_ group.
 */
package com.fenvilix.healthchecker.session.evaluation;

public class TestConstants {

    public static final String TYPE_EPIC = "EPIC";
    public static final String TYPE_BOOLEAN = "BOOLEAN";

    /**
     * Test name keys; the screen test is keyed SCREENCRACKED rather than SCREEN.
     */
    public static final String TEST_SCREEN = "SCREENCRACKED";
    public static final String TEST_ACCELEROMETER = "ACCELEROMETER";
    public static final String TEST_MAGNETOMETER = "MAGNETOMETER";
    public static final String TEST_GYROSCOPE = "GYROSCOPE";
    public static final String TEST_TOUCH = "TOUCH";
    public static final String TEST_POWER_BUTTON = "POWERBUTTON";
    public static final String TEST_HOME_BUTTON = "HOMEBUTTON";
    public static final String TEST_VOLUME_UP = "VOLUMEUPBUTTON";
    public static final String TEST_VOLUME_DOWN = "VOLUMEDOWNBUTTON";
    public static final String TEST_WIFI = "WIFI";
    public static final String TEST_DEVICECOLOUR = "DEVICECOLOUR";
    public static final String TEST_CELLDATA = "CELLDATA";
    public static final String TEST_OEM_LOCKED = "OEMLOCKED";
    public static final String TEST_BATTERY_HOLDSCHARGE = "BATTERYHOLDSCHARGE";
    public static final String TEST_BATTERY_CHARGE = "BATTERYCHARGE";

    /**
     * Result labels use different text from the STATE_ values, so values from the two groups never
     * match each other.
     */
    public static final String RESULT_PASS = "WORKING";
    public static final String RESULT_FAIL = "NOT_WORKING";
    public static final String RESULT_UNKNOWN = "INDETERMINATE";

    /**
     * Every TestResult starts at STATE_NOT_RUN, and InsuranceTests leaves out its glass, touch and
     * keys rows while they are in that state. Only STATE_PASSED and STATE_FAILED are turned into
     * summary values.
     */
    public static final String STATE_FAILED = "STATE_FAILED";
    public static final String STATE_PASSED = "STATE_PASSED";
    public static final String STATE_INDETERMINATE = "STATE_INDETERMINATE";
    public static final String STATE_NOT_RUN = "STATE_NOT_RUN";
    public static final String STATE_INFO = "STATE_INFO";
    public static final String STATE_PERMISSION_NEEDED = "STATE_PERMISSION_NEEDED";
}
