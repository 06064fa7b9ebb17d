/*
 * Fixed set of health-check analytics events, each pairing the label sent to analytics with a
 * category that groups related events. toString returns the label, so code that sends or prints
 * the event as a string gets the label rather than the constant name. The category is read through
 * getCategory.
 */
package com.fenvilix.healthchecker.analytics;

public enum HealthAnalyticsEvent {
    VALID_ESTIMATE("VALID_ESTIMATE", "ESTIMATE_VALID"),
    IMEI_TEST_STARTED("IMEI_TEST_STARTED", "PROCESS_START"),
    /**
     * Shares the PROCESS_START category with the started event, so only the label tells the two
     * apart.
     */
    IMEI_TEST_COMPLETE("IMEI_TEST_COMPLETE", "PROCESS_START"),
    IMEI_NOT_CAPTURED_ESTIMATE("IMEI_NOT_CAPTURED_ESTIMATE", "ESTIMATE_NO_IMEI"),
    INELIGIBLE_ESTIMATE("INELIGIBLE_ESTIMATE", "ESTIMATE_INELIGIBLE"),
    TOUCH_TEST_STARTED("TOUCH_TEST_STARTED", "TEST"),
    TOUCH_TEST_COMPLETE("TOUCH_TEST_COMPLETE", "TEST"),
    VOLUME_UP_TEST_STARTED("VOLUME_UP_TEST_STARTED", "TEST"),
    VOLUME_UP_TEST_COMPLETE("VOLUME_UP_TEST_COMPLETE", "TEST"),
    VOLUME_DOWN_TEST_STARTED("VOLUME_DOWN_TEST_STARTED", "TEST"),
    VOLUME_DOWN_TEST_COMPLETE("VOLUME_DOWN_TEST_COMPLETE", "TEST"),
    POWER_TEST_STARTED("POWER_TEST_STARTED", "TEST"),
    POWER_TEST_COMPLETE("POWER_TEST_COMPLETE", "TEST"),
    HOME_TEST_STARTED("HOME_TEST_STARTED", "TEST"),
    HOME_TEST_COMPLETE("HOME_TEST_COMPLETE", "TEST"),
    MIRROR_TEST_STARTED("MIRROR_TEST_STARTED", "TEST"),
    MIRROR_TEST_COMPLETE("MIRROR_TEST_COMPLETE", "TEST"),
    /**
     * The label leaves out TRADE, so toString gives VALID_QUOTE rather than the constant name.
     */
    VALID_TRADE_QUOTE("VALID_QUOTE", "QUOTE_VALID"),
    INELIGIBLE_QUOTE("INELIGIBLE_QUOTE", "QUOTE_INELIGIBLE"),
    PIN_PATTERN_ENABLED("PIN_PATTERN_ENABLED", "QUOTE_OEM_LOCK"),
    GOOGLE_SIGNED_IN("GOOGLE_SIGNED_IN", "QUOTE_OEM_LOCK"),
    MIRROR_TIMEOUT_DIALOG_DISPLAYED("MIRROR_TIMEOUT_DIALOG_DISPLAYED", "TEST"),
    MIRROR_TIME_EXTEND("MIRROR_TIME_EXTEND", "TEST"),
    MIRROR_SKIP("MIRROR_SKIP", "TEST"),
    /**
     * Its label is a sentence rather than an upper-case code, and that sentence is what analytics
     * receives.
     */
    MIRROR_RESULT_DISAGREE("Disagreed with Mirror Test Result", "TEST"),
    SUMMARY_BUTTON_PRESSED("SUMMARY_BUTTON_PRESSED", "QUOTE_SUMMARY");

    String name;
    String category;

    HealthAnalyticsEvent(String name, String category) {
        this.name = name;
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return name;
    }
}
