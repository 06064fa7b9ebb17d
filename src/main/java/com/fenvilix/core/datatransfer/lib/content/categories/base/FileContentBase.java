/*
 * Shared base for MediaStore file categories: it projects the standard media columns and builds
 * metadata from each row's on-disk path. Size, modified date and checksum come from the file
 * itself, while the create date prefers metadata read from the file and falls back to the row's
 * DATE_ADDED. ContentBase.getStats sums the SIZE column instead, so its totals can differ from the
 * per-file sizes reported in metadata.
 */
package com.fenvilix.core.datatransfer.lib.content.categories.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvilix.core.datatransfer.lib.content.dto.MetaData;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.utils.FileUtils;
import com.fenvilix.core.datatransfer.lib.utils.MetaDataUtils;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

public abstract class FileContentBase extends ContentBase {

    protected FileContentBase(Context context) {
        super(context);
    }

    @Override
    protected String[] getProjection() {
        // DATA supplies the path that the metadata fields derive from, SIZE feeds getStats, and
        // MIME_TYPE feeds getMimeType.
        return new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE
        };
    }

   @Override
    public IMetaData getMetaData(Cursor cursor, int position) {

        MetaData metaData = null;

        if (cursor.moveToPosition(position)) {
            metaData = new MetaData();
            metaData.setFilePath(getFilePath(cursor));
            // Size is measured on the file rather than taken from the SIZE column; File.length
            // gives 0 when the path does not exist.
            metaData.setFileSize(getFileSize(metaData.getFilePath()));
            metaData.setMimeType(getMimeType(cursor, metaData.getFilePath()));
            metaData.setCreateDate(getFileCreateDate(cursor));
            metaData.setModifiedDate(MetaDataUtils.getModifiedDate(metaData.getFilePath()));
            metaData.setDisplayName(getDisplayName(cursor));

            // A checksum failure is reported to analytics and leaves md5 unset, but the metadata
            // is still returned.
            try {
                metaData.setMd5(md5.createChecksum(Uri.parse(metaData.getFilePath())));
            } catch (Exception e) {
                AnalyticsTracker.sendException(context, Uri.parse(metaData.getFilePath()).toString(), "", e);
                e.printStackTrace();
            }
        }
        return metaData;
    }

    protected long getFileSize(String filePath) {
        return new File(filePath).length();
    }

    protected long getFileSize(Cursor cursor) {
        return cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
    }

    public String getFilePath(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
    }

    private String getMimeType(Cursor cursor, String path) {
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
        // The stored type is kept only when it is non-null and starts with the category's type; if
        // getType() yields "image" and the column holds "application/octet-stream", a file named
        // "IMG.JPG" becomes "image/jpg".
        if (mimeType != null && mimeType.toLowerCase().startsWith(getContentType().getType()))
            return mimeType;

        return getContentType().getType() + "/" + FileUtils.getExtension(path).toLowerCase();
    }

    @Override
    public InputStream getData(Cursor cursor, int position) {
        throw new UnsupportedOperationException("getData is not defined for Contacts");
    }

    public Date getCreateDate(Cursor cursor) {
        long epoch = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED));
        // DATE_ADDED is in seconds and is scaled to milliseconds, so 1000 becomes 1,000,000.
        return new Date(epoch * 1000);
    }

    private Date getFileCreateDate(Cursor cursor) {
        // get the date from the file's metadata
        // or use the date added
        Date date = MetaDataUtils.getCreateDate(getFilePath(cursor));
        // Falls back to DATE_ADDED when the file gives no create date.
        if (date == null)
            date = getCreateDate(cursor);
        return date;
    }

    @Override
    public String getDisplayName(Cursor cursor) {
        // Takes the filename from the DATA path rather than from the DISPLAY_NAME column.
        return FileUtils.getFilename(getFilePath(cursor));
    }
}
