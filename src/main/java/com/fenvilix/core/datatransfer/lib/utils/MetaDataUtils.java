package com.fenvilix.core.datatransfer.lib.utils;

import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * File metadata for uploads and the date format of the cloud API (ISO 8601 in UTC, the same in the
 * upload headers and in the listed items' meta).
 */
public class MetaDataUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String EXIF_FORMAT = "yyyy:MM:dd HH:mm:ss";

    /**
     * The EXIF orientation (1-8), 0 when the file has none, null when the file can't be read.
     */
    public static Integer getOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toServerFormat(Date date) {
        return date == null ? null : serverFormat().format(date);
    }

    public static Date fromServerDate(String value) {
        try {
            return serverFormat().parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The file's last-modified time, or null when the file does not exist.
     */
    public static Date getModifiedDate(String path) {
        File file = new File(path);
        return file.exists() ? new Date(file.lastModified()) : null;
    }

    /**
     * The date the picture was taken from EXIF, or null when the file has none.
     */
    public static Date getCreateDate(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            String value = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (TextUtils.isEmpty(value)) value = exif.getAttribute(ExifInterface.TAG_DATETIME);
            return TextUtils.isEmpty(value) ? null : new SimpleDateFormat(EXIF_FORMAT, Locale.US).parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat format = new SimpleDateFormat(SERVER_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
