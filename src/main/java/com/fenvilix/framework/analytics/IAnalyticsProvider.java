/*
 * Calls the Analytics facade forwards to the configured backend, covering screen views, events,
 * and exceptions tagged with a tag code.
 */
package com.fenvilix.framework.analytics;

public interface IAnalyticsProvider {

    void sendScreenView(String name);

    void sendAnalyticsEvent(String category, Enum action, String label);

    void sendException(String exceptionCategory, String tagCode, Exception exception);

    void sendCustomException(String message, String tagCode, Exception exception);

    void sendCustomEvent(String category, String action, String label);
}
