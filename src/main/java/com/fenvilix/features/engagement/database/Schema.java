package com.fenvilix.features.engagement.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.framework.database.base.BaseSchema;

public class Schema extends BaseSchema {
    public static final String SCHEMA_NAME = "Engagement";
    /**
     * Version 2 holds MESSAGE_TABLE's SERVER_ID, EXPIRY and TYPE; MessageDao adds them on upgrade.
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
        new MessageDao(getApplicationContext()).createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        new MessageDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
    }
}
