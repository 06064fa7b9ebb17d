/*
 * Turns a past timestamp into a rough English "time ago" phrase by subtracting it from the current
 * wall-clock time in milliseconds.
 */
package com.fenvilix.core.multidevice.utils;

import java.util.Date;

public class GetTime {

    public static String getTimeAgo (long time) {
        // Values below 10^12 are treated as seconds, so 1,500,000,000 becomes 1,500,000,000,000
        // ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = getCurrentTime();
        // Future or non-positive times return null, so callers must handle a null phrase.
        if (time > now || time <= 0) {
            return null;
        }

        // timeVal has the difference of time from now in milliseconds
        final long timeVal = now - time;
        if (timeVal < 60000L) {
            return "just now";
        } else if (timeVal < 120000L) {
            return "a minute ago";
        } else if (timeVal < 3600000L) {
            // Integer division truncates, so 150,000 ms gives "2 minutes ago" and 3,599,999 ms
            // gives "59 minutes ago".
            return (timeVal / 60000L) + " minutes ago";
        } else if (timeVal < 7200000L) {
            return "an hour ago";
        } else if (timeVal < 86400000L) {
            return (timeVal / 3600000L) + " hours ago";
        } else if (timeVal < 172800000L) {
            return "1 day ago";
        } else {
            return (timeVal / 86400000L) + " days ago";
        }
    }

    private static long getCurrentTime () {

        Date now = new Date();
        return now.getTime();
    }
}
