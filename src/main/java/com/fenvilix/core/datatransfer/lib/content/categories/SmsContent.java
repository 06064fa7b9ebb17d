/*
 * Exposes stored SMS messages as a transferable category. Each cursor row is wrapped in an
 * SmsItem, and its serialized text becomes the metadata payload, so nothing is streamed and
 * getData is unsupported. getFileSize is used by both getStats and getMetaData and returns the
 * UTF-8 length of that same serialized text, so the declared size matches the data sent.
 */
package com.fenvilix.core.datatransfer.lib.content.categories;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.fenvilix.core.datatransfer.lib.content.categories.base.ContentBase;
import com.fenvilix.core.datatransfer.lib.content.dto.MetaData;
import com.fenvilix.core.datatransfer.lib.content.dto.SmsItem;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;

public class SmsContent extends ContentBase {

    public SmsContent(Context context) {
        super(context);

        contentType = ContentType.Sms;
    }

    @Override
    protected String[] getProjection() {
        // _ID is needed by getKey for the file path; the rest are the only columns an SmsItem
        // built from this cursor can read.
        return new String[]{Telephony.Sms._ID,
                Telephony.TextBasedSmsColumns.BODY,
                Telephony.TextBasedSmsColumns.ADDRESS,
                Telephony.TextBasedSmsColumns.READ,
                Telephony.TextBasedSmsColumns.DATE,
                Telephony.TextBasedSmsColumns.TYPE
        };
    }

    @Override
    protected Uri getUri() {
        // With no selection or params, the cursor holds every row this provider URI returns.
        return Uri.parse("content://sms/");
    }

    @Override
    protected long getFileSize(Cursor cursor) {
        long size = 0;
        SmsItem item = new SmsItem(cursor);
        try {
            size = item.serialize().getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch leaves the size at 0 only in theory.
            e.printStackTrace();
        }

        return size;
    }

    @Override
    public InputStream getData(Cursor cursor, int position) {
        throw new UnsupportedOperationException("getData is not defined for sms");
    }

    @Override
    public IMetaData getMetaData(Cursor cursor, int position) {
        MetaData metaData = null;

        // Returns null when the position is outside the cursor, as when getMetaData(long) matches
        // no message.
        if (cursor.moveToPosition(position)) {
            metaData = new MetaData();
            metaData.setFileSize(getFileSize(cursor));
            metaData.setMimeType("text/xml");
            metaData.setData(new SmsItem(cursor).serialize());
            metaData.setMd5(md5.createChecksum(new SmsItem(cursor).normalize()));
            metaData.setFilePath(getFilePath(cursor));
            metaData.setDisplayName(getDisplayName(cursor));
            metaData.setCreateDate(getCreateDate(cursor));
        }

        return metaData;
    }

    @Override
    public String getFilePath(Cursor cursor) {
        // For example, id 7 gives "7.sms".
        return getKey(cursor) + ".sms";
    }

    @Override
    public Date getCreateDate(Cursor cursor) {
        // DATE is already in milliseconds since the epoch, so it goes into Date unscaled, unlike
        // the seconds used for media rows.
        return new Date(cursor.getLong(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE)));
    }

    @Override
    public String getDisplayName(Cursor cursor) {
        // The message's address column serves as the display name.
        return cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.ADDRESS));
    }
}
