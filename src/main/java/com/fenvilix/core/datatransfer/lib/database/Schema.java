/*
 * Defines the Transfer SQLite database and hands out one shared helper for it, created lazily with
 * double-checked locking. On creation it asks five table DAOs to create their tables, and on a
 * version change it passes the old and new versions to the same five DAOs, in the same order, so
 * each one migrates its own table.
 */
package com.fenvilix.core.datatransfer.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.core.datatransfer.lib.database.dao.CloudDataDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDownloadQueueDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudQueueDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.dao.UploadHistoryDao;
import com.fenvilix.framework.database.base.BaseSchema;

public class Schema extends BaseSchema {
    public static final String SCHEMA_NAME = "Transfer";
    /**
     * Passed to the base constructor as the schema version, alongside the Transfer name.
     */
    public static final int SCHEMA_VERSION = 13;
    public static final String LOG_NAME = SCHEMA_NAME + "_schema";
    /**
     * volatile so a thread that reads a non-null instance in getInstance also sees a fully built
     * Schema.
     */
    static volatile Schema instance;

    public static Schema getInstance(Context context) {
        // The outer check skips locking once the helper exists; the inner check stops two threads
        // that both saw null from building two instances, and once one exists later calls ignore
        // their context argument.
        if (instance == null) {
            synchronized (Schema.class) {
                if (instance == null) {
                    instance = new Schema(context);
                }
            }
        }
        return instance;
    }

    private Schema(Context context) {
        super(context, SCHEMA_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // CloudDataDao comes from its own getInstance, while the other four DAOs are newly built
        // on each call.
        CloudDataDao.getInstance(getApplicationContext()).createTable(db);
        new CloudDownloadQueueDao(getApplicationContext()).createTable(db);
        new CloudQueueDao(getApplicationContext()).createTable(db);
        new CloudStateDao(getApplicationContext()).createTable(db);
        new UploadHistoryDao(getApplicationContext()).createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each DAO receives the full oldVersion and newVersion and decides for itself which steps
        // apply; the call order matches onCreate.
        CloudDataDao.getInstance(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new CloudDownloadQueueDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new CloudQueueDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new CloudStateDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new UploadHistoryDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
    }
}
