/*
 * Forwards a health-check analytics event to the framework tracker, using the event's own category
 * and an empty final argument.
 */
package com.fenvilix.healthchecker.analytics;

import android.content.Context;

import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

public class AnalyticsReporter {

    public static void sendEvent(Context context, HealthAnalyticsEvent event) {
        AnalyticsTracker.sendAnalyticsEvent(context, event.getCategory(), event, "");
    }
}
