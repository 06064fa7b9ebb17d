/*
 * Translates one TestResult into a new UsageSummary that carries only the field belonging to that
 * test. The test type picks which summary field to set, and the state picks its value. Passed and
 * failed are matched case-insensitively against the TestConstants strings, and any other state
 * leaves the field untouched. Button tests yield the strings PASS or FAIL, touch sets an inverted
 * LCD-broken string, and the screen and sensor tests set booleans.
 */
package com.fenvilix.healthchecker.session.dto;

import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

public class TestResultConverter {

    /**
     * Returns null when the result or its type is null. Otherwise it always returns a new summary,
     * which stays empty for types with no case below, such as DEVICE_WIFI or DEVICE_OEM_LOCK.
     */
    public static UsageSummary convertToUsageSummary(TestResult result) {

        if (result != null && result.getTestResultType() != null) {
            UsageSummary summary = new UsageSummary();

            switch (result.getTestResultType()) {
                case DEVICE_BUTTON_POWER:
                    // Only the two terminal states write a value; STATE_NOT_RUN or
                    // STATE_INDETERMINATE, for example, leaves the power-button field unset.
                    if (result.getState().equalsIgnoreCase(TestConstants.STATE_PASSED)) {
                        summary.setPowerButtonFunctional("PASS");
                    } else if (result.getState().equalsIgnoreCase(TestConstants.STATE_FAILED)) {
                        summary.setPowerButtonFunctional("FAIL");
                    }
                    break;
                case DEVICE_BUTTON_VOLUME_DOWN:
                    if (result.getState().equalsIgnoreCase(TestConstants.STATE_PASSED)) {
                        summary.setVolumeDownButtonFunctional("PASS");
                    } else if (result.getState().equalsIgnoreCase(TestConstants.STATE_FAILED)) {
                        summary.setVolumeDownButtonFunctional("FAIL");
                    }
                    break;
                case DEVICE_BUTTON_VOLUME_UP:
                    if (result.getState().equalsIgnoreCase(TestConstants.STATE_PASSED)) {
                        summary.setVolumeUpButtonFunctional("PASS");
                    } else if (result.getState().equalsIgnoreCase(TestConstants.STATE_FAILED)) {
                        summary.setVolumeUpButtonFunctional("FAIL");
                    }
                    break;
                case DEVICE_BUTTON_HOME:
                    if (result.getState().equalsIgnoreCase(TestConstants.STATE_PASSED)) {
                        summary.setHomeButtonFunctional("PASS");
                    } else if (result.getState().equalsIgnoreCase(TestConstants.STATE_FAILED)) {
                        summary.setHomeButtonFunctional("FAIL");
                    }
                    break;
                // Touch is recorded as an inverted flag: a passed touch test means the LCD is not
                // broken, so STATE_PASSED gives "FALSE" and STATE_FAILED gives "TRUE".
                case DEVICE_TOUCH:
                    if (result.getState().equalsIgnoreCase(TestConstants.STATE_PASSED)) {
                        summary.setLcdBroken("FALSE");
                    } else if (result.getState().equalsIgnoreCase(TestConstants.STATE_FAILED)) {
                        summary.setLcdBroken("TRUE");
                    }
                    break;
                // Also inverted: passing the screen test means the screen is not cracked.
                case DEVICE_SCREEN:
                    if (result.getState().equalsIgnoreCase(TestConstants.STATE_PASSED)) {
                        summary.setScreenCracked(false);
                    } else if (result.getState().equalsIgnoreCase(TestConstants.STATE_FAILED)) {
                        summary.setScreenCracked(true);
                    }
                    break;
                // Sensor tests map directly, passed to true and failed to false.
                case DEVICE_ACCELEROMETER:
                    if (result.getState().equalsIgnoreCase(TestConstants.STATE_PASSED)) {
                        summary.setAccelerometeFunctional(true);
                    } else if (result.getState().equalsIgnoreCase(TestConstants.STATE_FAILED)) {
                        summary.setAccelerometeFunctional(false);
                    }
                    break;
                case DEVICE_GYROSCOPE:
                    if (result.getState().equalsIgnoreCase(TestConstants.STATE_PASSED)) {
                        summary.setGyroscopeFunctional(true);
                    } else if (result.getState().equalsIgnoreCase(TestConstants.STATE_FAILED)) {
                        summary.setGyroscopeFunctional(false);
                    }
                    break;
                case DEVICE_MAGNETOMETER:
                    if (result.getState().equalsIgnoreCase(TestConstants.STATE_PASSED)) {
                        summary.setMagnetometerFunctional(true);
                    } else if (result.getState().equalsIgnoreCase(TestConstants.STATE_FAILED)) {
                        summary.setMagnetometerFunctional(false);
                    }
                    break;
            }

            // Each summary describes a single result, so callers that convert several results get
            // several separate summaries.
            return summary;
        }

        return null;
    }
}
