/*
 * Builds and changes a ProgressCollection that holds one ProgressItem per content type. Each init
 * replaces the collection, either by opening every content source and reading its stats or by
 * copying counts from a scan summary. The update overloads then add to one type's item in place,
 * and build returns the same instance, not a copy. ProgressUpdater wraps its current collection in
 * a new builder for every update, so all changes land on that one shared object.
 */
package com.fenvilix.core.datatransfer.lib.progress;

import android.database.Cursor;

import com.fenvilix.core.datatransfer.lib.content.dto.ContentStats;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;

import java.util.HashMap;

public class ProgressBuilder {

    private ProgressCollection dto;

    public ProgressBuilder() { dto = new ProgressCollection(); }

    public ProgressBuilder(ProgressCollection dto) { this.dto = dto; }

    /**
     * Null stats are skipped; adding the same type twice replaces the earlier item and so resets
     * its counters.
     */
    public ProgressBuilder add(ContentStats contentStat) {
        if (contentStat != null) {
            ProgressItem item = new ProgressItem();
            item.total = contentStat.getCount();
            item.totalBytes = contentStat.getSize();
            dto.getProgress().put(contentStat.getType(), item);
        }
        return this;
    }

    /**
     * A type with no item is ignored silently, so its progress is never counted.
     */
    public ProgressBuilder update(ContentType type, int actual) {
        ProgressItem item = dto.getProgress().get(type);
        if (item != null) {
            item.position += actual;
            dto.getProgress().put(type, item);
        }
        return this;
    }

    public ProgressBuilder update(ContentType type, long readBytes) {
        ProgressItem item = dto.getProgress().get(type);
        if (item != null) {
            item.readBytes += readBytes;
            dto.getProgress().put(type, item);
        }
        return this;
    }

    /**
     * A skipped item still moves position and readBytes; skip and skippedBytes record the same
     * amounts so getActual and getActualBytes can subtract them. For example, (Images, 1, 2048,
     * true) adds 1 to position and skip and 2048 to readBytes and skippedBytes.
     */
    public ProgressBuilder update(ContentType type, int actual, long readBytes, boolean skipped) {
        ProgressItem item = dto.getProgress().get(type);
        if (item != null) {
            item.position += actual;
            item.readBytes += readBytes;
            if (skipped) {
                item.skip++;
                item.skippedBytes += readBytes;
            }
            dto.getProgress().put(type, item);
        }
        return this;
    }

    public ProgressBuilder init(HashMap<ContentType, IContent> allContent) {
        dto = new ProgressCollection();
        for (ContentType type : allContent.keySet()) {
            ProgressItem item = new ProgressItem();
            IContent content = allContent.get(type);
            // A source whose cursor is null gets no entry, so later updates for that type are
            // dropped; the cursor is closed as soon as its stats are read.
            Cursor cursor = content.open();
            if (cursor != null) {
                ContentStats stats = (ContentStats) content.getStats(cursor);
                cursor.close();
                item.total += stats.getCount();
                item.totalBytes += stats.getSize();
                // Keyed by the content's own type, not by the map key it was found under.
                dto.getProgress().put(content.getContentType(), item);
            }
        }
        return this;
    }

    public ProgressBuilder init(ScanSummary result) {
        dto = new ProgressCollection();
        // Only these four types are tracked, and their call order sets the iteration order of the
        // LinkedHashMap.
        this.add(result.getContacts());
        this.add(result.getImages());
        this.add(result.getVideos());
        this.add(result.getSms());
        return this;
    }

    public ProgressCollection build() {
        return dto;
    }
}
