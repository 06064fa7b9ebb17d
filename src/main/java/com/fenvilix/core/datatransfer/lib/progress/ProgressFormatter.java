/*
 * Turns a ProgressCollection into display values: percentage, average speed and time remaining.
 * Each recalculate call takes a snapshot of the collection and adds one speed reading. Once more
 * than ten readings exist, it averages the latest ten and derives an ETA from them. getEta checks
 * that ETA against a rough estimate based on size, and getEstimates formats both speed and ETA
 * with the label read in the constructor.
 */
package com.fenvilix.core.datatransfer.lib.progress;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.utils.MeasurementUtils;

import java.util.ArrayList;
import java.util.List;

public class ProgressFormatter {

    int currentEta;
    long currentSpeed;
    long duration;
    double percentage;
    long totalBytes;
    long readBytes;
    String label;
    int totalItems;
    long start;
    List<Long> speedReadings = new ArrayList<>();

    ProgressUtils progressUtils = new ProgressUtils();
    /**
     * Field initializers run before the constructor body, so the context is already set when the
     * label is read.
     */
    Context context = (Context) Ioc.getInstance().get(TransferContext.class);

    public ProgressFormatter() {
        label = context.getString(R.string.ctx__estimated_time);
    }

    public void recalculate(ProgressCollection collection) {

        start = collection.getStart().getTime();
        totalItems = collection.getTotalItems();
        // Adding 1 second keeps the divisor from being zero; at 59 s elapsed, duration is 60.
        duration = 1 + ((System.currentTimeMillis() - start) / 1000);
        // Uses the normalized totals, so each contact counts as one unit instead of its byte size.
        percentage = ((double) (collection.getProgressTotalBytes() > 0 ? (double) collection.getProgressReadBytes() / collection.getProgressTotalBytes() : 0)) * 100;
        totalBytes = collection.getTotalBytes();
        readBytes = collection.getReadBytes();

        // Each finished item counts as 150 bytes, plus the bytes actually sent. With 40 items,
        // 6,000,000 read bytes, none skipped and a duration of 60, the reading is (6,000 +
        // 6,000,000) / 60 = 100,100 bytes per second.
        long totalRate = (150 * collection.getCount()) + (readBytes - collection.getSkippedBytes());
        speedReadings.add(totalRate / duration);
        // Speed and ETA stay at 0 until the eleventh call; after that the oldest reading is
        // dropped, leaving a moving average over ten readings.
        if (speedReadings.size() > 10) {
            speedReadings.remove(0);
            currentSpeed = 0;
            for (long speedReading : speedReadings) {
                currentSpeed += speedReading;
            }
            currentSpeed /= speedReadings.size();
            // Take the calculated time remaining...
            if (currentSpeed > 0) {
                // Remaining bytes include any skipped bytes still to come, but the speed excludes
                // skipped bytes.
                currentEta = (int) ((totalBytes - readBytes) / currentSpeed);
            }
        }
    }

    public String getEstimates() {

        StringBuilder sb = new StringBuilder();
        sb.append(MeasurementUtils.formatSpeed(getSpeed())).append("\n");

        int eta = getEta();
        sb.append(String.format("%s %s", label, progressUtils.getFormattedEta(eta)));
        return sb.toString();
    }

    public String getPercentage() {
        // Uses the default locale, so the decimal separator may be a comma.
        return (String.format("%.2f", percentage) + "%");
    }


    /**
     * Returns the smaller of the two estimates, or currentEta when the rough one is below 1. While
     * currentEta is still 0, the result is always 0.
     */
    public int getEta() {
        int calcEta = progressUtils.calcEta(totalItems, totalBytes, (int) duration);
        // ignore variations out of limits
        return (calcEta > currentEta || calcEta < 1) ? currentEta : calcEta;
    }

    public long getSpeed() {
        return currentSpeed;
    }
}
