package com.fenvilix.core.datatransfer.lib.utils;

import java.util.Locale;

/**
 * Display text for sizes, speeds and durations of a transfer.
 */
public class MeasurementUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * 1023 gives "1023 B", 1536 gives "1.5 KB", 5242880 gives "5.0 MB".
     */
    public static String formatSize(double bytes) {
        int unit = 0;
        while (bytes >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return unit == 0 ? String.format(Locale.US, "%d B", (long) bytes)
                : String.format(Locale.US, "%.1f %s", bytes, UNITS[unit]);
    }

    /**
     * Bytes per second, e.g. 1572864 gives "1.5 MB/s".
     */
    public static String formatSpeed(double bytesPerSecond) {
        return formatSize(bytesPerSecond) + "/s";
    }

    /**
     * 3725 seconds give "01:02:05".
     */
    public static String durationToHMS(float seconds) {
        long total = (long) seconds;
        return String.format(Locale.US, "%02d:%02d:%02d", total / 3600, (total % 3600) / 60, total % 60);
    }
}
