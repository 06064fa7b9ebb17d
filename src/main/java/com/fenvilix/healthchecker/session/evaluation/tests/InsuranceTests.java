/*
 * Builds the list of summary rows for an insurance check, in the order power and charge, glass,
 * touch, then keys. Each row is an EvaluationItem whose state comes from stored results. These are
 * the battery flag in the session's usage summary, the screen and touch results from
 * TestResultProvider, and a combined button state from OverallStateCalculator. A row's display
 * text is chosen from its state, and the glass, touch and keys rows are left out while their state
 * is STATE_NOT_RUN.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import android.content.Context;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.ITestProvider;
import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

import java.util.ArrayList;

public class InsuranceTests implements ITestProvider {
    @Override
    public ArrayList<Object> getTestList(Context context) {

        // A new settings adapter and result provider are created on each call; the usage summary
        // comes from the session obtained for this context.
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        UsageSummary usageSummary = DiagnosticsSession.get(context).getUsageResults();
        TestResultProvider provider = new TestResultProvider(context);

        ArrayList<Object> result = new ArrayList<>();

        EvaluationItem connects = new EvaluationItem();
        connects.id = "DEVICE_POWERS_UP";
        connects.title = context.getString(R.string.health_checker__powers_and_holds_charge_question);
        connects.hasChevron = true;

        // Starts indeterminate and becomes passed only when the battery flag is non-null and true.
        // A null or false flag never yields STATE_FAILED. These literals equal the TestConstants
        // values.
        connects.state = "STATE_INDETERMINATE";
        if (usageSummary.getBatteryHoldingCharge() != null && usageSummary.getBatteryHoldingCharge()) {
            connects.state = "STATE_PASSED";
        }

        // The power row is shown only when both battery cutoffs are enabled, whatever its state.
        if (settings.getBatteryPercentageCutoffEnabled() && settings.getBatteryUptimeCutoffEnabled()) {
            result.add(connects);
        }

        //GLASS (SCREEN)
        //this is not a real test but a summary of the result of the screenshot tests
        EvaluationItem screen = new EvaluationItem();
        screen.id = "DEVICE_GLASS";
        screen.title = context.getString(R.string.health_checker__screen_not_cracked_chipped);
        screen.hasChevron = true;
        TestResult screenTestResult = provider.getScreenTestResult();
        screen.state = screenTestResult.getState();

        // Any state other than failed or passed, such as STATE_INDETERMINATE, gets the unknown
        // text.
        switch (screen.state) {
            case TestConstants.STATE_FAILED:
                screen.text = context.getString(R.string.health_checker__cracked);
                break;
            case TestConstants.STATE_PASSED:
                screen.text = context.getString(R.string.health_checker__no_cracks);
                break;
            default:
                screen.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        screen.overridesShown = false;

        //if we have tested, then add this to the list
        if (!screenTestResult.getState().equalsIgnoreCase(TestConstants.STATE_NOT_RUN)) {
            result.add(screen);
        }

        EvaluationItem touch = new EvaluationItem();
        touch.id = "DEVICE_TOUCH";
        touch.title = context.getString(R.string.health_checker__touch_screen_question);
        touch.state = provider.getTouchTestResult().getState();
        touch.hasChevron = true;

        //GLASS (TOUCH)
        //this is not a real test but a summary of the result of the touch tests

        switch (touch.state) {
            case TestConstants.STATE_PASSED:
                touch.text = context.getString(R.string.health_checker__working_ok);
                break;
            case TestConstants.STATE_FAILED:
                touch.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                touch.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        if (!touch.state.equals(TestConstants.STATE_NOT_RUN)) {
            result.add(touch);
        }

        EvaluationItem keys = new EvaluationItem();
        keys.id = "DEVICE_BUTTON_ALL";
        keys.title = context.getString(R.string.health_checker__functioning_keys_question);
        keys.hasChevron = true;

        // All buttons share one row, whose state is whatever the calculator derives from the
        // provider's stored results.
        OverallStateCalculator overallStateCalculator = new OverallStateCalculator();
        keys.state = overallStateCalculator.computeOverallState(provider);

        switch (keys.state) {
            case TestConstants.STATE_PASSED:
                keys.text = context.getString(R.string.health_checker__working_ok);
                break;
            case TestConstants.STATE_FAILED:
                keys.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                keys.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        if (!keys.state.equals(TestConstants.STATE_NOT_RUN)) {
            result.add(keys);
        }

        // The list is empty when a battery cutoff is off and the screen, touch and keys states are
        // all STATE_NOT_RUN.
        return result;
    }
}
