package com.fenvilix.core.datatransfer.lib.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Follow-up work for a received media file, run in order on one background thread: the file is
 * handed to the media scanner so that it shows up in the gallery and in the media store.
 */
public class FileExecutor {

    private static FileExecutor instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FileExecutor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FileExecutor getInstance(Context context) {
        if (instance == null) instance = new FileExecutor(context);
        return instance;
    }

    public void submit(final String path) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
            }
        });
    }
}
