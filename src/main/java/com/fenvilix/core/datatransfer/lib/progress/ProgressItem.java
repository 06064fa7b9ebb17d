/*
 * Serializable counters for one content type: how many items and bytes exist in total, how far the
 * transfer has got, and how much of that was skipped. The fields are package-private and are
 * changed directly by ProgressBuilder and ProgressCollection. getActual and getActualBytes
 * subtract the skipped work, so a position of 10 with a skip of 3 gives 7.
 */
package com.fenvilix.core.datatransfer.lib.progress;

import java.io.Serializable;

public class ProgressItem implements Serializable {
    int total;
    int position;
    long totalBytes;
    long readBytes;
    int skip;
    long skippedBytes;

    public ProgressItem() {
    }

    /**
     * readBytes, skip and skippedBytes start at zero.
     */
    public ProgressItem(int total, int position, long totalBytes) {
        this.total = total;
        this.position = position;
        this.totalBytes = totalBytes;
    }

    public int getTotal() {
        return total;
    }

    public int getPosition() {
        return position;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public int getSkip() {
        return skip;
    }

    public long getSkippedBytes() {
        return skippedBytes;
    }

    public int getActual() {
        return position - skip;
    }

    public long getActualBytes() {
        return readBytes - skippedBytes;
    }

    @Override
    public String toString() {
        return "ProgressItem{" +
                "total=" + total +
                ", position=" + position +
                ", totalBytes=" + totalBytes +
                ", readBytes=" + readBytes +
                ", skip=" + skip +
                ", skippedBytes=" + skippedBytes +
                '}';
    }
}
