package com.fenvilix.healthchecker.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.framework.database.base.BaseSchema;
import com.fenvilix.healthchecker.database.dao.BatteryDao;
import com.fenvilix.healthchecker.database.dao.DataUsageDao;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.dao.HistoryDao;
import com.fenvilix.healthchecker.database.dao.ProcessDao;

/**
 * The diagnostics store: battery, data usage, event, process and history tables.
 */
public class Schema extends BaseSchema {
    public static final String SCHEMA_NAME = "Diagnostics";
    public static final int SCHEMA_VERSION = 1;
    static volatile Schema instance;

    public static Schema getInstance(Context context) {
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
        new BatteryDao(getApplicationContext()).createTable(db);
        new DataUsageDao(getApplicationContext()).createTable(db);
        new EventDao(getApplicationContext()).createTable(db);
        new HistoryDao(getApplicationContext()).createTable(db);
        new ProcessDao(getApplicationContext()).createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        new BatteryDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new DataUsageDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new EventDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new HistoryDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new ProcessDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
    }
}
