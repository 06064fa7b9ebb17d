/*
 * Turns the diagnostics session's usage summary into per-test TestResult states (STATE_NOT_RUN,
 * STATE_PASSED, STATE_FAILED, STATE_INDETERMINATE, STATE_PERMISSION_NEEDED), plus a few plain
 * strings for device id, carrier and name. The summary is fetched once in the constructor, and
 * every getter reads that same object. Interactive tests first consult TestStateStorage, which
 * separates "never run" from "ran without a verdict". The sensor, connectivity, lock-screen and
 * account checks instead treat a null or empty summary field as not run, while battery charging
 * treats null as indeterminate.
 */
package com.fenvilix.healthchecker.stats;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

public class TestResultProvider {
    private Context context;
    /**
     * Assigned only in the constructor, so this class never re-reads the session after
     * construction.
     */
    private UsageSummary s;

    public TestResultProvider(Context context) {
        this.context = context;
        s = DiagnosticsSession.get(context).getUsageResults();
    }

    /**
     * Checks the stored ran-flag first, then maps the LCD-broken string: "TRUE" fails, "FALSE"
     * passes, anything else is indeterminate. The match is case-sensitive, so "true" gives
     * STATE_INDETERMINATE.
     */
    public TestResult getTouchTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_TOUCH);
        TestStateStorage storage = new TestStateStorage(context);
        if (!storage.hasTouchTestRan()) {
            result.setState("STATE_NOT_RUN");
        } else {
            // isEmpty is also true for null, which keeps a null string from reaching the switch
            // below, where it would throw.
            if (TextUtils.isEmpty(s.getLcdBroken())) {
                result.setState("STATE_INDETERMINATE");
            } else {
                switch (s.getLcdBroken()) {
                    case "TRUE":
                        result.setState("STATE_FAILED");
                        break;
                    case "FALSE":
                        result.setState("STATE_PASSED");
                        break;
                    default:
                        result.setState("STATE_INDETERMINATE");
                        break;
                }
            }
        }

        return result;
    }

    /**
     * A run counts only when buddy or mirror mode is enabled and storage records a screen run. The
     * cracked flag then maps true to failed, false to passed and null to indeterminate. For
     * example, with mirror enabled but no stored run, the result is STATE_NOT_RUN.
     */
    public TestResult getScreenTestResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_SCREEN);
        DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
        TestStateStorage storage = new TestStateStorage(context);

        // if buddy or mirror test isn't enabled, it didn't run (take priority over storage)
        if ((adapter.isBuddyEnabled() || adapter.isMirrorTestEnabled()) && storage.hasScreenTestRan()) {
            Boolean isCracked = s.isScreenCracked();
            if (isCracked == null) {
                result.setState("STATE_INDETERMINATE");
            } else {
                // Unboxing here is reached only after the null check above.
                if (isCracked)
                    result.setState("STATE_FAILED");
                else
                    result.setState("STATE_PASSED");
            }
        } else {
            result.setState("STATE_NOT_RUN");
        }

        return result;
    }

    /**
     * The same pattern serves home, power and both volume buttons. The stored ran-flag comes
     * first, then exact "PASS" or "FAIL" values decide the result. Null, empty or any other text,
     * such as "pass", gives indeterminate.
     */
    public TestResult getHomeButtonResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
        TestStateStorage storage = new TestStateStorage(context);
        if (!storage.hasHomeButtonTestRan()) {
            result.setState("STATE_NOT_RUN");
        } else {
            if (TextUtils.isEmpty(s.getHomeButtonFunctional())) {
                result.setState("STATE_INDETERMINATE");
            } else {
                switch (s.getHomeButtonFunctional()) {
                    case "PASS":
                        result.setState("STATE_PASSED");
                        break;
                    case "FAIL":
                        result.setState("STATE_FAILED");
                        break;
                    default:
                        result.setState("STATE_INDETERMINATE");
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Uses the power button's own ran-flag and summary field; otherwise the mapping matches the
     * home button.
     */
    public TestResult getPowerButtonResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
        TestStateStorage storage = new TestStateStorage(context);
        if (!storage.hasPowerTestRan()) {
            result.setState("STATE_NOT_RUN");
        } else {
            if (TextUtils.isEmpty(s.getPowerButtonFunctional())) {
                result.setState("STATE_INDETERMINATE");
            } else {
                switch (s.getPowerButtonFunctional()) {
                    case "PASS":
                        result.setState("STATE_PASSED");
                        break;
                    case "FAIL":
                        result.setState("STATE_FAILED");
                        break;
                    default:
                        result.setState("STATE_INDETERMINATE");
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Volume up has its own ran-flag and field and the same PASS/FAIL mapping.
     */
    public TestResult getVolumeUpButtonResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
        TestStateStorage storage = new TestStateStorage(context);
        if (!storage.hasVolumeUpTestRan()) {
            result.setState("STATE_NOT_RUN");
        } else {
            if (TextUtils.isEmpty(s.getVolumeUpButtonFunctional())) {
                result.setState("STATE_INDETERMINATE");
            } else {
                switch (s.getVolumeUpButtonFunctional()) {
                    case "PASS":
                        result.setState("STATE_PASSED");
                        break;
                    case "FAIL":
                        result.setState("STATE_FAILED");
                        break;
                    default:
                        result.setState("STATE_INDETERMINATE");
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Volume down has its own ran-flag and field and the same PASS/FAIL mapping.
     */
    public TestResult getVolumeDownButtonResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
        TestStateStorage storage = new TestStateStorage(context);
        if (!storage.hasVolumeDownTestRan()) {
            result.setState("STATE_NOT_RUN");
        } else {
            if (TextUtils.isEmpty(s.getVolumeDownButtonFunctional())) {
                result.setState("STATE_INDETERMINATE");
            } else {
                switch (s.getVolumeDownButtonFunctional()) {
                    case "PASS":
                        result.setState("STATE_PASSED");
                        break;
                    case "FAIL":
                        result.setState("STATE_FAILED");
                        break;
                    default:
                        result.setState("STATE_INDETERMINATE");
                        break;
                }
            }
        }

        return result;
    }

    /**
     * Wifi has no stored ran-flag, so an empty or null field alone means not run. "FALSE" in any
     * letter case passes. Any other value, including "TRUE", yields indeterminate rather than
     * failed.
     */
    public TestResult getWifiResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_WIFI);
        if (TextUtils.isEmpty(s.getWifiBroken())) {
            result.setState("STATE_NOT_RUN");
        } else {
            if (s.getWifiBroken().equalsIgnoreCase("FALSE")) {
                result.setState("STATE_PASSED");
            } else {
                result.setState("STATE_INDETERMINATE");
            }
        }

        return result;
    }

    /**
     * Follows the wifi mapping: "false" passes, while "TRUE" or any other non-empty text is
     * indeterminate.
     */
    public TestResult getCellDataResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_CELL_DATA);
        if (TextUtils.isEmpty(s.getCellDataBroken())) {
            result.setState("STATE_NOT_RUN");
        } else {
            if (s.getCellDataBroken().equalsIgnoreCase("FALSE")) {
                result.setState("STATE_PASSED");
            } else {
                result.setState("STATE_INDETERMINATE");
            }
        }

        return result;
    }

    /**
     * Sensor results read a Boolean in which null means not run, true passes and false fails; the
     * gyroscope and accelerometer getters below follow this too.
     */
    public TestResult getMagnetometerResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_MAGNETOMETER);
        if (s.getMagnetometerFunctional() == null) {
            result.setState("STATE_NOT_RUN");
        } else {
            if (s.getMagnetometerFunctional()) {
                result.setState("STATE_PASSED");
            } else {
                result.setState("STATE_FAILED");
            }
        }

        return result;
    }


    public TestResult getGyroscopeResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_GYROSCOPE);
        if (s.getGyroscopeFunctional() == null) {
            result.setState("STATE_NOT_RUN");
        } else {
            if (s.getGyroscopeFunctional()) {
                result.setState("STATE_PASSED");
            } else {
                result.setState("STATE_FAILED");
            }
        }

        return result;
    }

    public TestResult getAccelerometerResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_ACCELEROMETER);
        if (s.getAccelerometeFunctional() == null) {
            result.setState("STATE_NOT_RUN");
        } else {
            if (s.getAccelerometeFunctional()) {
                result.setState("STATE_PASSED");
            } else {
                result.setState("STATE_FAILED");
            }
        }

        return result;
    }

    /**
     * A null flag here yields indeterminate rather than not run. The flag means broken, so true
     * fails and false passes.
     */
    public TestResult getBatteryChargingResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_BATTERY_CHARGING);
        if (s.getBatteryChargeBroken() == null) {
            result.setState("STATE_INDETERMINATE");
        } else {
            if (s.getBatteryChargeBroken()) {
                result.setState("STATE_FAILED");
            } else {
                result.setState("STATE_PASSED");
            }
        }

        return result;
    }

    /**
     * A secured lock screen is the failing outcome: true fails, false passes, null is not run.
     */
    public TestResult getLockScreenDisabledResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_OEM_LOCK);
        if (s.getLockScreenSecured() == null) {
            result.setState("STATE_NOT_RUN");
        } else {
            if (s.getLockScreenSecured()) {
                result.setState("STATE_FAILED");
            } else {
                result.setState("STATE_PASSED");
            }
        }

        return result;
    }

    public TestResult getGoogleSignedOutResult() {
        TestResult result = new TestResult(TestResultType.DEVICE_GOOGLE_ACCOUNT);

        // Permission-needed appears only when the accounts permission is missing and no value was
        // recorded. A value that was already recorded is still reported without the permission.
        if (!PermissionHelper.hasPermission(context, UserPermission.ACCOUNTS) && s.getGoogleAccountSignedOut() == null) {
            result.setState("STATE_PERMISSION_NEEDED");
        } else {
            if (s.getGoogleAccountSignedOut() == null) {
                result.setState("STATE_NOT_RUN");
            } else {
                // Being signed out of the account is the passing outcome.
                if (s.getGoogleAccountSignedOut()) {
                    result.setState("STATE_PASSED");
                } else {
                    result.setState("STATE_FAILED");
                }
            }
        }

        return result;
    }

    /**
     * Without the phone permission this returns the literal "STATE_PERMISSION_NEEDED" instead of
     * an id. With it, the method returns whatever getDeviceId gives, which can be null.
     */
    public String getImeiResult() {
        String imei = "STATE_PERMISSION_NEEDED";
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }

    public String getOperatorNameResult() {
        String carrier = null;

        // A stored carrier is returned whatever the permissions are. Only when it is empty does a
        // missing phone permission give "STATE_PERMISSION_NEEDED"; otherwise the result is
        // "UNKNOWN".
        if (!TextUtils.isEmpty(s.getCarrier())) {
            carrier = s.getCarrier();
        } else {
            if (!PermissionHelper.hasPermission(context, UserPermission.PHONE) && TextUtils.isEmpty(s.getCarrier())) {
                carrier = "STATE_PERMISSION_NEEDED";
            } else {
                carrier = "UNKNOWN";
            }
        }
        return carrier;
    }

    public String getDeviceName() {
        // Read from the hub settings rather than from the usage summary.
        return Hub.getSettings(context).getMarketingName();
    }
}
