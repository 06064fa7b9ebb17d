/*
 * Holds the device content sources that can be scanned and transferred, plus a shared set of MD5
 * hashes used to spot items already seen. The constructor builds the sources from the injected
 * TransferContext. getScanSummary opens each source, totals its count and size, and packs the
 * results into a ScanSummary. getContents(summary) then selects the sources that summary covers.
 * The MD5 set is synchronized so several threads may add to and query it.
 */
package com.fenvilix.core.datatransfer.lib.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.categories.ContactContent;
import com.fenvilix.core.datatransfer.lib.content.categories.ImageContent;
import com.fenvilix.core.datatransfer.lib.content.categories.SmsContent;
import com.fenvilix.core.datatransfer.lib.content.categories.VideoContent;
import com.fenvilix.core.datatransfer.lib.content.dto.ContentStats;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContentStats;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.framework.permissions.PermissionHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContentCollection {
    public static final String TAG = "ContentCollection";
    /**
     * Insertion-ordered, so getScanSummary visits sources in constructor order.
     */
    LinkedHashMap<ContentType, IContent> contents = new LinkedHashMap<ContentType, IContent>();
    Set<String> md5s = Collections.synchronizedSet(new HashSet<String>());

    public ContentCollection() {
        Context context = (Context) Ioc.getInstance().get(TransferContext.class);

        contents.put(ContentType.Images, new ImageContent(context));
        contents.put(ContentType.Videos, new VideoContent(context));

        // Sms is registered only on devices with telephony, so the map holds three or four entries
        // and a lookup of Sms can return null.
        if (PermissionHelper.hasTelephony(context)) {
            contents.put(ContentType.Sms, new SmsContent(context));
        }

        contents.put(ContentType.Contacts, new ContactContent(context));
    }

    public HashMap<ContentType, IContent> getContents() {
        // Returns the live map, not a copy; changes made by callers alter this collection.
        return this.contents;
    }

    public LinkedHashMap<ContentType, IContent> getContents(ScanSummary summary) {
        // Entries are added in the order Contacts, Sms, Images, Videos, one for each non-null
        // summary field. An Sms field on a device without telephony maps to a null value.
        LinkedHashMap<ContentType, IContent> summaryContents = new LinkedHashMap<ContentType, IContent>();

        if (summary.getContacts() != null) {
            summaryContents.put(ContentType.Contacts, this.contents.get(ContentType.Contacts));
        }
        if (summary.getSms() != null) {
            summaryContents.put(ContentType.Sms, this.contents.get(ContentType.Sms));
        }
        if (summary.getImages() != null) {
            summaryContents.put(ContentType.Images, this.contents.get(ContentType.Images));
        }
        if (summary.getVideos() != null) {
            summaryContents.put(ContentType.Videos, this.contents.get(ContentType.Videos));
        }

        return summaryContents;
    }

    public boolean exists(String md5) {
        return md5s.contains(md5);
    }

    public void addMd5(String md5) {
        // Null and empty hashes are ignored, so exists never matches them.
        if (!TextUtils.isEmpty(md5)) {
            md5s.add(md5);
        }
    }

    public void clearMd5s() {
        md5s.clear();
    }

    public ScanSummary getScanSummary() {
        HashMap<ContentType, ContentStats> stats = new HashMap<ContentType, ContentStats>();

        // Collect stats for each content type
        for (ContentType type : this.contents.keySet()) {
            ContentStats cs = new ContentStats();
            cs.setType(type);

            IContent content = this.contents.get(type);

            Cursor cursor = content.open();

            // A source whose cursor is null gets no stats entry, so its summary field below stays
            // null.
            if (cursor != null) {
                IContentStats countTotal = content.getStats(cursor);

                cs.setCount(cs.getCount() + countTotal.getCount());
                cs.setSize(cs.getSize() + countTotal.getSize());

                stats.put(cs.getType(), cs);

                // Closed only after getStats, which takes the open cursor.
                cursor.close();
            }
        }

        ScanSummary summary = new ScanSummary();

        // Fill the summary with the collected stats

        summary.setContacts(getStats(stats, ContentType.Contacts));
        summary.setImages(getStats(stats, ContentType.Images));
        summary.setVideos(getStats(stats, ContentType.Videos));
        summary.setSms(getStats(stats, ContentType.Sms));

        return summary;
    }

    /**
     * Returns the stats for type, or null when that source was skipped or is not registered.
     */
    private ContentStats getStats(HashMap<ContentType, ContentStats> stats, ContentType type) {
        ContentStats result = null;

        if (stats.containsKey(type)) {
            result = stats.get(type);
        }

        return result;
    }
}
