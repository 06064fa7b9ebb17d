/*
 * Common base for content categories. A subclass sets contentType in its constructor and supplies
 * the URI, the projection and a per-row size; this class runs the permission-checked query, totals
 * the sizes and looks up one row by id. Callers get a cursor from open and pass it, with a
 * position, to getMetaData or to getStats, while getMetaData(long) opens and closes its own
 * cursor.
 */
package com.fenvilix.core.datatransfer.lib.content.categories.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvilix.core.datatransfer.lib.content.dto.ContentStats;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContentStats;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.utils.Md5;
import com.fenvilix.framework.permissions.PermissionHelper;

public abstract class ContentBase implements IContent {
    /**
     * Shared checksum helper that subclasses use when building metadata.
     */
    protected Md5 md5;

    /**
     * Each subclass constructor must set this, since open dereferences it for the permission check
     * and a null value throws NullPointerException.
     */
    protected ContentType contentType;
    protected Context context;

    protected ContentBase(Context context) {
        this.context = context;
        md5 = new Md5();
    }

    /**
     * A null selection and null params make the query return every row the URI exposes.
     */
    protected String getQuery() {
        return null;
    }

    protected String[] getParams() {
        return null;
    }

    protected abstract String[] getProjection();

    public Cursor open() {
        return open(getQuery(), getParams(), "");
    }

    public Cursor open(String query, String[] params, String order) {
        // make sure the content type's permission is granted
        if (PermissionHelper.hasPermission(context, getContentType().getPermission()))
            return context.getContentResolver().query(getUri(), getProjection(), query, params, order);

        // Without the category's permission the caller gets null instead of a cursor, so callers
        // must check for null.
        return null;
    }

    protected abstract Uri getUri();

    public ContentType getContentType() {
        return contentType;
    }

    public long getKey(Cursor cursor) {
        // Reads the "_id" column; the contact and SMS _ID constants have the same name, so this
        // works for every category here.
        return cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
    }

    public IContentStats getStats(Cursor cursor) {

        int totalCount = cursor.getCount();

        ContentStats stats = new ContentStats();
        stats.setType(getContentType());
        stats.setCount(totalCount);

        long totalSize = 0;

        // Moves the caller's cursor through every row and leaves it on the last one; three SMS
        // rows of 120, 80 and 95 bytes total 295.
        for (int i = 0; i < totalCount; i++) {
            cursor.moveToPosition(i);
            totalSize += getFileSize(cursor);
        }

        stats.setSize(totalSize);

        return stats;
    }

    protected abstract long getFileSize(Cursor cursor);

    public IMetaData getMetaData(long id) {
        IMetaData metaData = null;
        // Selects by "_id" and reads position 0; if no row matches, the subclass getMetaData fails
        // to move and returns null.
        Cursor cursor = open(MediaStore.MediaColumns._ID + " = ?", new String[]{id + ""}, "");
        if (cursor != null) {
            try {
                metaData = getMetaData(cursor, 0);
            } finally {
                // Closes the cursor even when getMetaData throws.
                cursor.close();
            }
        }

        return metaData;
    }
}
