package com.fenvilix.features.metrics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.framework.database.base.BaseSchema;

public class Schema extends BaseSchema {
    public static final String SCHEMA_NAME = "Metrics";
    /**
     * Version 2 holds OUTCOME_TABLE's STEP and DATA and UPLOAD_TABLE's RUNAFTER; the DAOs add them
     * on upgrade.
     */
    public static final int SCHEMA_VERSION = 2;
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
        new OutcomeDao(getApplicationContext()).createTable(db);
        new UploadDao(getApplicationContext()).createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        new OutcomeDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new UploadDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
    }
}
