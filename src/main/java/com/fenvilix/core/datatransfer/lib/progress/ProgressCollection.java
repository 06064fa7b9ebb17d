package com.fenvilix.core.datatransfer.lib.progress;

import android.text.TextUtils;

import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Per-type counters for one transfer; the LinkedHashMap keeps types in the order they were added.
 */
public class ProgressCollection implements Serializable {

    private LinkedHashMap<ContentType, ProgressItem> progress = new LinkedHashMap<>();
    private ContentType changed;
    private Date start;
    private Date end;
    private int reconnects = 0;
    private String lastError;

    public LinkedHashMap<ContentType, ProgressItem> getProgress() {
        return progress;
    }

    public void setProgress(LinkedHashMap<ContentType, ProgressItem> progress) {
        this.progress = progress;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public int getReconnects() {
        return reconnects;
    }

    public String getLastError() {
        return lastError;
    }

    /**
     * Falls back to the exception's simple class name when the message is null or empty; ex must
     * not be null.
     */
    public void setLastError(Exception ex) {
        this.lastError = TextUtils.isEmpty(ex.getMessage()) ? ex.getClass().getSimpleName() : ex.getMessage();
    }

    public long getTotalBytes() {
        long total = 0;
        for (ProgressItem item : progress.values())
            total += item.getTotalBytes();
        return total;
    }

    public int getTotalItems() {
        int total = 0;
        for (ProgressItem item : progress.values())
            total += item.getTotal();
        return total;
    }

    public long getReadBytes() {
        long total = 0;
        for (ProgressItem item : progress.values())
            total += item.getReadBytes();
        return total;
    }

    public long getSkippedBytes() {
        long total = 0;
        for (ProgressItem item : progress.values())
            total += item.getSkippedBytes();
        return total;
    }

    public long getCount() {
        long total = 0;
        for (ProgressItem item : progress.values())
            total += item.getPosition();
        return total;
    }

    /**
     * Allows progress bar to treat contacts as if they were the same size as any other
     * file.
     *
     * @return normalized total for progress bar
     */
    public long getProgressTotalBytes() {
        long total = 0;
        for (ContentType type : progress.keySet()) {
            ProgressItem item = progress.get(type);
            total += (type.equals(ContentType.Contacts)) ? item.getTotal() : item.getTotalBytes();
        }
        return total;
    }

    /**
     * Allows progress bar to treat contacts as if they were the same size as any other
     * file.
     *
     * @return normalized read bytes for progress bar
     */
    public long getProgressReadBytes() {
        long total = 0;
        for (ContentType type : progress.keySet()) {
            ProgressItem item = progress.get(type);
            total += (type.equals(ContentType.Contacts)) ? item.getPosition() : item.getReadBytes();
        }
        return total;
    }

    public ContentType getChanged() {
        return changed;
    }
    public void setChanged(ContentType changed) { this.changed = changed; }

    /**
     * A missing type yields a fresh, detached item, so changes to it are not stored.
     */
    public ProgressItem getProgress(ContentType type) {
        return progress.containsKey(type) ? progress.get(type) : new ProgressItem();
    }

    /**
     * Where a session was reconnected in the middle of a transfer the latest numbers are pre
     * transfer which will be less than those received from the wire and will reset the progress.
     * This updates progress items from the contents sync position, without resetting progress.
     * @param progressCollection
     * @param reconnected
     */
    public void consolidate(ProgressCollection progressCollection, boolean reconnected) {
        if (reconnected) reconnects++;
        for (ContentType type : progress.keySet()) {
            ProgressItem item = progress.get(type);
            ProgressItem newItem = progressCollection.getProgress(type);
            // Items only move forward, so an incoming position at or below the current one leaves
            // the item untouched.
            if (newItem.getPosition() > item.getPosition()) {
                if (newItem.skip > 0) {
                    // reset for the session only
                    item.skip = newItem.skip - (item.position - item.skip);
                    item.skippedBytes = newItem.skippedBytes - (item.readBytes - item.skippedBytes);
                }
                item.total = newItem.total;
                item.position = newItem.position;
                item.totalBytes = newItem.totalBytes;
                item.readBytes = newItem.readBytes;
            }
        }
    }

    /**
     * Stamps the start time, which ProgressFormatter.recalculate needs to be non-null.
     */
    public static ProgressCollection create(ScanSummary result) {
        ProgressCollection progressCollection = new ProgressBuilder().init(result).build();
        progressCollection.setStart(new Date());
        return progressCollection;
    }
}
