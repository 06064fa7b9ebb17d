/*
 * Static helpers that each fetch the Analytics instance for the given context and pass their
 * arguments straight through to the matching Analytics method, so callers need no reference of
 * their own. The three-argument event form always fills in the fixed ui_action category, while the
 * other forms take the category or action from the caller.
 */
package com.fenvilix.framework.hub.analytics;

import android.content.Context;

import com.fenvilix.framework.analytics.Analytics;

public class AnalyticsTracker {
	
	public static final String category = "ui_action";
	/**
	 * Each constant carries the string given in its constructor and toString returns it, so
	 * BUTTON_PRESS prints as button_press while the three location constants print in upper case.
	 */
	public static enum EventAction {
		BUTTON_PRESS("button_press"),
		OPENED_MESSAGE("opened_message"),
		LONG_BUTTON_PRESS("long_button_press"),
		LOCATION_SETTINGS_DISABLED("LOCATION_SETTINGS_DISABLED"),
		LOCATION_PERMISSION_DENIED("LOCATION_PERMISSION_DENIED"),
		LOCATION_PERMISSION_GRANTED("LOCATION_PERMISSION_GRANTED"),
		TRANSFER_CANCELLED("transfer_cancelled"),
		TRANSFER_COMPLETE("transfer_complete"),
		TRANSFER_ATTEMPT_RECONNECT("transfer_reconnect");
		String name;
		private EventAction(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
	}
	
	public static void sendAnalyticsEvent(Context c, Enum feature, String pageTitle) {
		Analytics.getInstance(c).sendAnalyticsEvent(category, feature, pageTitle);
	}
	
	public static void sendAnalyticsEvent(Context c, String category, Enum action, String pageTitle) {
		Analytics.getInstance(c).sendAnalyticsEvent(category, action, pageTitle);
	}
	
	public static void sendCustomEvent(Context c, String category, String action, String pageTitle) {
		Analytics.getInstance(c).sendCustomEvent(category, action, pageTitle);
	}
	
	public static void sendException(Context c, String pageTitle, String exceptionDescription, Exception e) {
		Analytics.getInstance(c).sendException(pageTitle, exceptionDescription, e);
	}
	
	public static void sendCustomException(Context c, String pageTitle, String exceptionDescription, Exception e) {
		Analytics.getInstance(c).sendCustomException(pageTitle, exceptionDescription, e);
	}
}
