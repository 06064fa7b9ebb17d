/*
 * Builds the cards for the standard evaluation screen: one subheading card whose items give device
 * identity and the result of each hardware check. Each item reads its state from a
 * TestResultProvider created from the context, maps that state to a text, and appends itself to
 * the shared items list. Battery, Google account, sensor, cell data and Wi-Fi items are dropped
 * when their test was not run, while touch and the four button items are always shown. The glass
 * item depends on diagnostic settings, and the items list is attached to the header only after
 * every item is built.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import android.content.Context;

import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.ITestProvider;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.session.types.EvaluationSubheading;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.ArrayList;

/**
 * Implements ITestProvider by returning a list that holds exactly one element, the
 * EvaluationSubheading, with every evaluation item nested inside it.
 */
public class StandardTests implements ITestProvider {
    @Override
    public ArrayList<Object> getTestList(Context context) {
        // A new provider is built from the context on every call, and this one instance serves
        // every lookup below.
        TestResultProvider testResultProvider = new TestResultProvider(context);

        ArrayList<Object> cards = new ArrayList<>();
        EvaluationSubheading sectionHeader;
        ArrayList<EvaluationItem> items;
        EvaluationItem item;

        sectionHeader = new EvaluationSubheading();
        items = new ArrayList<>();

        // Condition subheading

        sectionHeader.title = context.getString(R.string.health_checker__condition);

        // Always marked passed with no provider lookup; the text joins the hub's marketing name
        // and the storage string with one space.
        item = new EvaluationItem();
        item.id = "DEVICE_NAME";
        item.title = context.getString(R.string.health_checker__model);
        item.text = Hub.getSettings(context).getMarketingName() + " " + StorageUtils.getStorage();
        item.state = "STATE_PASSED";
        items.add(item);

        item = new EvaluationItem();
        item.id = "DEVICE_CARRIER";
        // The operator result is a plain string rather than a TestResult: "UNKNOWN" and
        // "STATE_PERMISSION_NEEDED" are sentinels compared without regard to case, and any other
        // value is shown as the carrier name with a passed state.
        String carrierTestResult = testResultProvider.getOperatorNameResult();
        item.title = context.getString(R.string.health_checker__carrier);
        if (carrierTestResult.equalsIgnoreCase("UNKNOWN")) {
            item.text = context.getString(R.string.health_checker__unknown);
            item.state = "STATE_INDETERMINATE";
        } else if (carrierTestResult.equalsIgnoreCase("STATE_PERMISSION_NEEDED")) {
            // This text is a literal string rather than a string resource, and the same literal is
            // reused by the IMEI and Google account items.
            item.text = "Permission needed";
            item.state = "STATE_PERMISSION_NEEDED";
        } else {
            item.text = carrierTestResult;
            item.state = "STATE_PASSED";
        }
        items.add(item);

        item = new EvaluationItem();
        item.id = "DEVICE_IMEI";
        item.title = context.getString(R.string.health_checker__imei);

        // Follows the carrier pattern, but only the permission sentinel is special; every other
        // returned value is displayed as the IMEI and marked passed.
        String imeiState = testResultProvider.getImeiResult();
        if (imeiState.equalsIgnoreCase("STATE_PERMISSION_NEEDED")) {
            item.text = "Permission needed";
            item.state = "STATE_PERMISSION_NEEDED";
        } else {

            item.text = imeiState; // the state is the IMEI text itself
            item.state = "STATE_PASSED";
        }
        items.add(item);

        // Always marked passed with a fixed resource text; nothing is read from the provider.
        item = new EvaluationItem();
        item.id = "DEVICE_POWERS_UP";
        item.title = context.getString(R.string.health_checker__power);
        item.text = context.getString(R.string.health_checker__device_powers_up);
        item.state = "STATE_PASSED";
        item.hasChevron = false;
        items.add(item);

        item = new EvaluationItem();

        // Battery Charging

        TestResult testResult = testResultProvider.getBatteryChargingResult();

        item.id = "DEVICE_BATTERY";
        item.title = context.getString(R.string.health_checker__charging_works);
        // The state is taken as is from the TestResult, and the switch below matches it
        // case-sensitively, whereas the not-run filter uses equalsIgnoreCase. For example,
        // "state_passed" would get the unknown text yet still be shown.
        item.state = testResult.getState();


        // Battery has its own text only for passed; failed, indeterminate and any other state all
        // read as unknown.
        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = false;

        // Hides the item when the test was not run, so this group only lists checks that produced
        // some result.
        if (!item.state.equalsIgnoreCase("STATE_NOT_RUN")) {
            items.add(item);
        }

        // Google Sign Out

        item = new EvaluationItem();
        item.id = "DEVICE_ACCOUNT";
        item.title = context.getString(R.string.health_checker__google);
        item.state = testResultProvider.getGoogleSignedOutResult().getState();

        // The Google account mapping is the only one here with separate texts for passed, failed
        // and permission-needed states.
        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__signed_out);
                break;
            case "STATE_FAILED":
                item.text = context.getString(R.string.health_checker__not_signed_out);
                break;
            case "STATE_PERMISSION_NEEDED":
                item.text = "Permission needed";
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = false;

        if (!item.state.equalsIgnoreCase("STATE_NOT_RUN")) {
            items.add(item);
        }

        // Magnetometer

        item = new EvaluationItem();
        // Magnetometer, gyroscope and accelerometer share one mapping (passed, failed, otherwise
        // unknown) and the same not-run filter.
        item.id = "MAGNETOMETER";
        item.title = context.getString(R.string.health_checker__magnetometer_works);
        item.state = testResultProvider.getMagnetometerResult().getState();

        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            case "STATE_FAILED":
                item.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = false;

        if (!item.state.equalsIgnoreCase("STATE_NOT_RUN")) {
            items.add(item);
        }

        // Gyroscope

        item = new EvaluationItem();
        item.id = "GYROSCOPE";
        item.title = context.getString(R.string.health_checker__gyro_works);
        item.state = testResultProvider.getGyroscopeResult().getState();

        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            case "STATE_FAILED":
                item.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = false;

        if (!item.state.equalsIgnoreCase("STATE_NOT_RUN")) {
            items.add(item);
        }

        // Accelerometer

        item = new EvaluationItem();

        item.id = "ACCELEROMETER";
        item.title = context.getString(R.string.health_checker__accelerometer_works);
        item.state = testResultProvider.getAccelerometerResult().getState();

        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            case "STATE_FAILED":
                item.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = false;

        if (!item.state.equalsIgnoreCase("STATE_NOT_RUN")) {
            items.add(item);
        }

        // Cell data

        item = new EvaluationItem();
        // Like battery, cell data distinguishes only passed, so a failed test shows the unknown
        // text rather than a failure text.
        item.id = "DEVICE_CELL_DATA";
        item.title = context.getString(R.string.health_checker__cellular_works);
        item.state = testResultProvider.getCellDataResult().getState();

        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = false;

        if (!item.state.equalsIgnoreCase("STATE_NOT_RUN")) {
            items.add(item);
        }

        // Wi-Fi

        item = new EvaluationItem();

        // Wi-Fi uses the same two-way mapping and not-run filter as cell data.
        item.id = "DEVICE_WIFI";
        item.title = context.getString(R.string.health_checker__wifi_works);
        item.state = testResultProvider.getWifiResult().getState();

        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = false;

        if (!item.state.equalsIgnoreCase("STATE_NOT_RUN")) {
            items.add(item);
        }

        // These settings are read only to decide whether the glass item appears.
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);

        // Screen Crack

        if (settings.isMirrorTestEnabled() || settings.isBuddyEnabled()) {
            // When either setting is on, the glass item is added whatever its state, so a not-run
            // screen test shows as unknown instead of being hidden.
            item = new EvaluationItem();
            item.id = "DEVICE_GLASS";
            item.title = context.getString(R.string.health_checker__glass);

            item.state = testResultProvider.getScreenTestResult().getState();

            switch (item.state) {
                case "STATE_PASSED":
                    item.text = context.getString(R.string.health_checker__no_cracks);
                    break;
                case "STATE_FAILED":
                    item.text = context.getString(R.string.health_checker__cracked);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }

            item.hasChevron = true;

            items.add(item);
        }

        // Touch screen

        item = new EvaluationItem();
        // From here to the end, each item is added unconditionally and has a chevron, whatever its
        // state.
        item.id = "DEVICE_TOUCH";
        item.title = context.getString(R.string.health_checker__touch_works);

        item.state = testResultProvider.getTouchTestResult().getState();

        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            case "STATE_FAILED":
                item.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = true;

        items.add(item);

        // power button

        item = new EvaluationItem();
        item.id = "DEVICE_BUTTON_POWER";
        item.title = context.getString(R.string.health_checker__powerhome_button_test);

        // Each button item reads its own provider result, so a not-run button test appears with
        // the unknown text.
        item.state = testResultProvider.getPowerButtonResult().getState();

        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            case "STATE_FAILED":
                item.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = true;

        items.add(item);

        // home button

        item = new EvaluationItem();
        item.id = "DEVICE_BUTTON_HOME";
        item.title = context.getString(R.string.health_checker__powerhome_button_test2);

        item.state = testResultProvider.getHomeButtonResult().getState();

        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            case "STATE_FAILED":
                item.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = true;

        items.add(item);

        // volume up button

        item = new EvaluationItem();
        item.id = "DEVICE_BUTTON_VOLUME_UP";
        item.title = context.getString(R.string.health_checker__volumeup_button_test);

        item.state = testResultProvider.getVolumeUpButtonResult().getState();

        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            case "STATE_FAILED":
                item.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = true;

        items.add(item);

        // volume down button

        item = new EvaluationItem();
        // The volume down item is the last one; nothing after it filters or reorders the list.
        item.id = "DEVICE_BUTTON_VOLUME_DOWN";
        item.title = context.getString(R.string.health_checker__volumedown_button_test);

        item.state = testResultProvider.getVolumeDownButtonResult().getState();

        switch (item.state) {
            case "STATE_PASSED":
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            case "STATE_FAILED":
                item.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        item.hasChevron = true;

        items.add(item);



        // The header is only given its items here, after the whole list has been filled.
        sectionHeader.items = items;

        cards.add(sectionHeader);

        return cards;
    }
}
