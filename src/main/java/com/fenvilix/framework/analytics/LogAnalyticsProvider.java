package com.fenvilix.framework.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvilix.healthchecker.analytics.AnalyticsUploadService;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;

/**
 * Analytics provider that writes every screen view, event and exception to the log, and hands
 * each device-health event to AnalyticsUploadService, which uploads it.
 */
public class LogAnalyticsProvider implements IAnalyticsProvider {

    private final Context context;

    public LogAnalyticsProvider(Context context) {
        this.context = context;
    }

    @Override
    public void sendScreenView(String name) {
        Log.i(Analytics.TAG, "screen " + name);
    }

    @Override
    public void sendAnalyticsEvent(String category, Enum action, String label) {
        Log.i(Analytics.TAG, "event " + category + " " + action + " " + label);
        if (action instanceof HealthAnalyticsEvent) {
            context.startService(new Intent(context, AnalyticsUploadService.class).putExtra("Event", action.toString()));
        }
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
