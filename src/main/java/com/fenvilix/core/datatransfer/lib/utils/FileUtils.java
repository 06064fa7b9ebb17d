package com.fenvilix.core.datatransfer.lib.utils;

import android.os.Environment;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;

import java.io.File;

/**
 * Paths of transferred media: received images go to the public Pictures folder, videos to Movies.
 */
public class FileUtils {

    /**
     * The destination of a received file of the given type; its folder is created if missing.
     */
    public static File getFile(ContentType type, String fileName) {
        String folder;
        switch (type) {
            case Images:
                folder = Environment.DIRECTORY_PICTURES;
                break;
            case Videos:
                folder = Environment.DIRECTORY_MOVIES;
                break;
            default:
                folder = Environment.DIRECTORY_DOWNLOADS;
                break;
        }
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        return new File(dir, fileName);
    }

    /**
     * The text after the last dot of the file name, e.g. "B.PNG" for "/a/b.c/B.PNG" gives "PNG";
     * "" when there is none.
     */
    public static String getExtension(String path) {
        String name = getFilename(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String getFilename(String path) {
        return path == null ? "" : new File(path).getName();
    }
}
