/*
 * Mutable result of one device test: its type is fixed at construction, while its state string,
 * one of the TestConstants STATE_ values, can change later.
 */
package com.fenvilix.healthchecker.session.dto;

import com.fenvilix.healthchecker.session.evaluation.TestConstants;

import java.io.Serializable;

public class TestResult implements Serializable {

    private String state;
    private TestResultType testResultType;

    /**
     * Every result starts as STATE_NOT_RUN until setState is called.
     */
    public TestResult(TestResultType testResultType) {
        this.state = TestConstants.STATE_NOT_RUN;
        this.testResultType = testResultType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public TestResultType getTestResultType() {
        return testResultType;
    }
}
