package com.fenvilix.framework.database.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One SQLite database; each subclass creates and upgrades the tables of its DAOs.
 */
public abstract class BaseSchema extends SQLiteOpenHelper {
    private final Context context;

    public BaseSchema(Context context, String name, CursorFactory factory, int version) {
        super(context.getApplicationContext(), name, factory, version);
        this.context = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return context;
    }
}
