package com.fenvilix.framework.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Analytics provider that writes every screen view, event and exception to the log.
 */
public class LogAnalyticsProvider implements IAnalyticsProvider {

    public LogAnalyticsProvider(Context context) {
    }

    @Override
    public void sendScreenView(String name) {
        Log.i(Analytics.TAG, "screen " + name);
    }

    @Override
    public void sendAnalyticsEvent(String category, Enum action, String label) {
        Log.i(Analytics.TAG, "event " + category + " " + action + " " + label);
    }

    @Override
    public void sendException(String exceptionCategory, String tagCode, Exception exception) {
        Log.i(Analytics.TAG, "exception " + exceptionCategory + " " + tagCode, exception);
    }

    @Override
    public void sendCustomException(String message, String tagCode, Exception exception) {
        Log.i(Analytics.TAG, "custom exception " + message + " " + tagCode, exception);
    }

    @Override
    public void sendCustomEvent(String category, String action, String label) {
        Log.i(Analytics.TAG, "custom event " + category + " " + action + " " + label);
    }
}
