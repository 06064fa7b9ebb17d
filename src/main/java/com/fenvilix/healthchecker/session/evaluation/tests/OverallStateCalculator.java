package com.fenvilix.healthchecker.session.evaluation.tests;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Folds the four button results into one state. States other than the four checked below, such as
 * permission-needed, are skipped like not-run ones. If nothing passed, the result is
 * STATE_NOT_RUN.
 */
class OverallStateCalculator {
    protected String computeOverallState(TestResultProvider testResultProvider) {
        TestResult volumeUpTest = testResultProvider.getVolumeUpButtonResult();
        TestResult volumeDownTest = testResultProvider.getVolumeDownButtonResult();
        TestResult homeButtonResult = testResultProvider.getHomeButtonResult();
        TestResult powerButtonResult = testResultProvider.getPowerButtonResult();

        // List order matters: the first failed or indeterminate result returns at once. An
        // indeterminate volume-down result therefore hides a failed power button.
        List<TestResult> list = new ArrayList<>();
        list.add(volumeDownTest);
        list.add(volumeUpTest);
        list.add(homeButtonResult);
        list.add(powerButtonResult);

        boolean statePassed = false;
        // loop through all tests, compute the OverallState
        for (TestResult t : list) {
            // if the test wasn't run, we don't care
            if (t.getState().equalsIgnoreCase("STATE_NOT_RUN")) {
                continue;
            }

            // if any test failed, then overall that's a fail
            if (t.getState().equalsIgnoreCase("STATE_FAILED")) {
                return "STATE_FAILED";
            }

            // if any test was indeterminate, the overall state is indeterminate too
            if (t.getState().equalsIgnoreCase("STATE_INDETERMINATE")) {
                return "STATE_INDETERMINATE";
            }

            // if any test passed, the overall passed, but continue on in case some subsequent test fails it
            if (t.getState().equalsIgnoreCase("STATE_PASSED")) {
                statePassed = true;
            }
        }

        // statePassed means the overall is STATE_PASSED, otherwise, it's NOT_RUN
        return statePassed ? "STATE_PASSED" : "STATE_NOT_RUN";
    }

}
