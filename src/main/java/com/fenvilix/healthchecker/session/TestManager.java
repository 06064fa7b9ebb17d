/*
 * Counts and scores the diagnostic items supplied by a pluggable test provider for the session.
 * Only items typed "BOOLEAN" inside EvaluationSubheading entries are counted; other list entries
 * are ignored, and each count asks the provider for a fresh list.
 */
package com.fenvilix.healthchecker.session;

import android.content.Context;

import com.fenvilix.healthchecker.session.evaluation.ITestProvider;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.session.types.EvaluationSubheading;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

import java.util.ArrayList;

class TestManager {

    private ITestProvider provider;
    private Context context;

    TestManager(Context context) {
        this.context = context;
        // Sensor listeners are created once per manager, at construction, before any provider is
        // set.
        initSensorListeners();
    }

    private void initSensorListeners() {
        UsageSummaryManager manager = new UsageSummaryManager();
        UsageSummary usageSummary = new UsageSummary();
        manager.createSensorListeners(context, usageSummary);
    }

    ArrayList<Object> getTestList() {
        // With no provider every count below is 0.
        if(provider == null) {
            return new ArrayList<>();
        }
        return provider.getTestList(context);
    }

    public int countAvailableTests() {
        int i = 0;
        for(Object object: getTestList()) {
            if(object instanceof EvaluationSubheading) {
                for(EvaluationItem item : ((EvaluationSubheading) object).items) {
                    if(item.type.equals("BOOLEAN")) {
                        i++;
                    }
                }
            }
        }
        return i;
    }

    public int countCompletedTests() {
        int i = 0;
        for(Object object: getTestList()) {
            if(object instanceof EvaluationSubheading) {
                for(EvaluationItem item : ((EvaluationSubheading) object).items) {
                    if(item.type.equals("BOOLEAN")) {
                        // An item counts as complete only in the "STATE_PASSED" state; any other
                        // state value is left out.
                        if(item.state.equals("STATE_PASSED")) {
                            i++;
                        }
                    }
                }
            }
        }
        return i;
    }

    /**
     * Passed and total come from a single list fetch, whereas calling countCompletedTests and
     * countAvailableTests separately fetches the list twice.
     */
    public long getPercentageCompleted() {
        int passed = 0;
        int total = 0;
        for(Object object: getTestList()) {
            if(object instanceof EvaluationSubheading) {
                for(EvaluationItem item : ((EvaluationSubheading) object).items) {
                    if(item.type.equals("BOOLEAN")) {
                        if(item.state.equals("STATE_PASSED")) {
                            passed++;
                        }
                        total++;
                    }
                }
            }
        }
        // An empty or provider-less list gives 0 rather than dividing by zero. For example 3
        // passed of 7 gives 42.857..., which Math.round makes 43, and 2 of 8 gives exactly 25.
        if(total == 0) {
            return 0;
        } else {
            double percentage = ((double)passed/total) * 100;
            return Math.round(percentage);
        }
    }

    public void setTestProvider(ITestProvider testProvider) {
        provider = testProvider;
    }
}
