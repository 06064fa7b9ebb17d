/*
 * Static dispatcher that fans test outcomes out to listeners held in one process-wide concurrent
 * map keyed by class canonical name, so at most one listener per class is kept. General results
 * reach every subscriber, with the diagnostics session first. Screen image results and failures
 * reach only subscribers that implement ScreenTestResultInterface.
 */
package com.fenvilix.healthchecker.session.evaluation;

import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;

import java.util.concurrent.ConcurrentHashMap;

public class TestResultBus {

    public interface TestResultInterface {
        void onTestResult(TestResult testResult);
    }

    public interface ScreenTestResultInterface extends TestResultInterface {
        void onScreenTestResult(ImageInfo result);
        void onScreenTestResultFailed();
    }

    private static ConcurrentHashMap<String, TestResultInterface> testResultSubscribers;
    /**
     * Must equal the canonical class name of DiagnosticsSession, since that is the key under which
     * the session is stored when it subscribes.
     */
    private static final String diagnosticsSessionClassId = "com.fenvilix.healthchecker.session.DiagnosticsSession";

    static {
        testResultSubscribers = new ConcurrentHashMap<>();
    }

    /**
     * Objects that do not implement TestResultInterface are ignored. While one instance of a class
     * is registered, a second instance of the same class is not added.
     */
    public static <T> void subscribeToTestResults(T subscriber) {
        if (subscriber instanceof TestResultInterface && !isSubscribedToTestResults(subscriber)) {
            TestResultInterface testResultInterface = (TestResultInterface) subscriber;
            testResultSubscribers.put(subscriber.getClass().getCanonicalName(), testResultInterface);
        }
    }

    public static <T> boolean isSubscribedToTestResults(T subscriber) {
        return testResultSubscribers.containsKey(subscriber.getClass().getCanonicalName());
    }

    /**
     * Removes by class name, so any instance of a registered class unsubscribes the one that was
     * stored.
     */
    public static <T> void unsubscribeFromTestResults(T subscriber) {
        if (subscriber instanceof TestResultInterface && isSubscribedToTestResults(subscriber)) {
            testResultSubscribers.remove(subscriber.getClass().getCanonicalName());
        }
    }

    /**
     * Calls run synchronously on the caller's thread. The loop skips the session key so the
     * session is not notified twice.
     */
    public static void onTestResult(TestResult result) {
        // the diagnostics session is always notified first
        if (testResultSubscribers.containsKey(diagnosticsSessionClassId)) {
            testResultSubscribers.get(diagnosticsSessionClassId).onTestResult(result);
        }

        for (String testResultSubscriberKey : testResultSubscribers.keySet()) {

            if (!testResultSubscriberKey.equalsIgnoreCase(diagnosticsSessionClassId)) {
                testResultSubscribers.get(testResultSubscriberKey).onTestResult(result);
            }

        }
    }

    /**
     * A null image notifies nobody.
     */
    public static void onScreenResult(ImageInfo imageInfo) {
        if (imageInfo != null) {
            for (TestResultInterface subscriber : testResultSubscribers.values()) {
                if (subscriber instanceof ScreenTestResultInterface) {
                    ((ScreenTestResultInterface) subscriber).onScreenTestResult(imageInfo);
                }
            }
        }
    }

    public static void onScreenTestResultFailed() {
        for (TestResultInterface subscriber : testResultSubscribers.values()) {
            if (subscriber instanceof ScreenTestResultInterface) {
                ((ScreenTestResultInterface) subscriber).onScreenTestResultFailed();
            }
        }
    }
}
