/*
 * Base for table accessors that holds the schema helper, the table name and a per-instance lock
 * for subclasses, and offers a row count. Subclasses supply the create and upgrade steps.
 */
package com.fenvilix.framework.database.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvilix.framework.date.SimpleDateFormatThreadSafe;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseDao extends ContextWrapper {
    /**
     * Shared timestamp format for subclasses, set to UTC with millisecond precision, so stored
     * times do not depend on the device's zone.
     */
    protected final static SimpleDateFormat sdf = new SimpleDateFormatThreadSafe("yyyy-MM-dd HH:mm:ss.SSS",
            Locale.ENGLISH);
    static {
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    protected final BaseSchema schema;
    protected final String tableName;
    protected final Object lock;

    public BaseDao(Context base, BaseSchema schema, String tableName) {
        super(base);
        this.schema = schema;
        this.tableName = tableName;
        lock = new Object();
    }

    public int count() {
        Cursor c = null;
        try {
            c = schema.getReadableDatabase().rawQuery("select count(*) from " + tableName, null);
            c.moveToFirst();
            // Any failure, such as a missing table, falls through to return -1 instead of
            // throwing.
            return c.getInt(0);

        } catch(Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return -1;
    }

    public abstract void createTable(SQLiteDatabase db);

    public abstract void upgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Always the writable database, even for callers that only read.
     */
    public SQLiteDatabase getDatabase() {
        return schema.getWritableDatabase();
    }
}
