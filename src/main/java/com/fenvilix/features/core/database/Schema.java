package com.fenvilix.features.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.framework.database.base.BaseSchema;

public class Schema extends BaseSchema {
    public static final String SCHEMA_NAME = "Core";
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
        new DeviceDao(getApplicationContext()).createTable(db);
        new LoginDao(getApplicationContext()).createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        new DeviceDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
        new LoginDao(getApplicationContext()).upgrade(db, oldVersion, newVersion);
    }
}
