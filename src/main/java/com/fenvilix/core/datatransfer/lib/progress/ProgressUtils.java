/*
 * Rough time estimates built from item count and byte size, plus formatting of a number of seconds
 * as hours, minutes and seconds.
 */
package com.fenvilix.core.datatransfer.lib.progress;

public class ProgressUtils {

    /**
     * Equals 655,360 bytes per second.
     */
    public static int TRANSFER_SPEED_PER_SECOND = 640 * 1024; // allow 5 mb/s

    /**
     * Integer division truncates the byte part. For 20 files of 13,107,200 bytes, the result is 10
     * + 20 = 30 seconds.
     */
    public int calcEta(int count, long totalBytes) {
        // allow half a second per file plus the bytes at our estimated transfer speed
        return (int) ((count * 0.5) + (totalBytes / TRANSFER_SPEED_PER_SECOND));
    }

    /**
     * Can go negative once elapsed time passes the estimate.
     */
    public int calcEta(int count, long totalBytes, int elapsed) {
        int total = calcEta(count, totalBytes);
        return total -  elapsed;
    }

    /**
     * For example, 3725 becomes "1h 02m 05s" and 65 becomes "1m 05s".
     */
    public String getFormattedEta(int eta)
    {
        int hrs = eta / 3600;
        int min = (eta % 3600) / 60;
        int sec = eta % 60;

        if (hrs > 0)
        {
            return String.format("%dh %02dm %02ds", hrs, min, sec);
        }
        if (min > 0)
        {
            return String.format("%dm %02ds", min, sec);
        }
        return String.format("%02ds", sec);
    }
}
