package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.Date;

/**
 * Counts the photos and videos added to the media store in a time window.
 */
public class MediaUtils {

    public int getImageCount(Context context, Date from, Date to) {
        return count(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, from, to);
    }

    public int getVideoCount(Context context, Date from, Date to) {
        return count(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, from, to);
    }

    /**
     * DATE_ADDED is in seconds. 0 when the store can't be read (no provider or no permission).
     */
    private int count(Context context, Uri uri, Date from, Date to) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATE_ADDED + " >= ? and " + MediaStore.MediaColumns.DATE_ADDED + " <= ?",
                    new String[]{"" + from.getTime() / 1000, "" + to.getTime() / 1000}, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (RuntimeException e) {
            Log.d("MediaUtils", "media store not readable: " + e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
