/*
 * Keeps a SQLite queue of pending uploads. Each row holds a web service class name, a JSON
 * payload, a retry count and a RUNAFTER time before which getItems leaves the row out. insert adds
 * rows, getItems reads the due ones, updateRunAfter postpones a row and delete removes it. upgrade
 * rebuilds an older table that lacks RUNAFTER. All database access goes through the Schema given
 * to the base class, and failures are caught and reported only through return values.
 */
package com.fenvilix.features.metrics.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.features.metrics.database.Schema;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UploadDao extends BaseDao {
    public static final String TABLE_NAME = "UPLOAD_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_CLAZZ = "CLAZZ";
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_RETRIES = "RETRIES";
    public static final String COLUMN_RUNAFTER = "RUNAFTER";
    public static final String COLUMN_CREATED = "CREATED";

    /**
     * This column order sets the indexes getItems reads, 0 for ID through 4 for RUNAFTER, so
     * moving or adding a column means changing those reads too.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_CLAZZ + " text not null," +
                    COLUMN_DATA + " text not null," +
                    COLUMN_RETRIES + " integer default 0," +
                    COLUMN_RUNAFTER + " datetime DEFAULT CURRENT_TIMESTAMP," +
                    COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP" +
                    ");";


    public UploadDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d("Metrics_schema","Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuild the table to add the RUNAFTER column, keeping existing rows
        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_RUNAFTER)) {
            // Swapping the table name inside CREATE_TABLE gives an identical table called
            // new_UPLOAD_TABLE whose RUNAFTER column has the current-timestamp default.
            db.execSQL(CREATE_TABLE.replace(TABLE_NAME, "new_" + TABLE_NAME));
            // SELECT * has to return exactly the five listed columns in this order, which an old
            // table without RUNAFTER does. Copied rows take RUNAFTER from its default, so they are
            // due at once.
            db.execSQL("INSERT INTO " + "new_" + TABLE_NAME +
                    "(" + COLUMN_ID + ", " +
                    COLUMN_CLAZZ + ", " +
                    COLUMN_DATA + ", " +
                    COLUMN_RETRIES + ", " +
                    COLUMN_CREATED +
                    ") SELECT * FROM " + TABLE_NAME + ";");
            db.execSQL("DROP TABLE " + TABLE_NAME);
            db.execSQL("ALTER TABLE " + "new_" + TABLE_NAME + " RENAME TO " + TABLE_NAME);
        }
    }

    /**
     * Returns the new row ID, or -1 when the insert fails or throws.
     */
    public long insert (UploadItem item) {
        long insertedId = -1;
        try {
            ContentValues values = new ContentValues();

            // Only class and payload are written. RETRIES starts at 0, and RUNAFTER and CREATED
            // take the current time, so a fresh row is due on the next getItems call.
            values.put(COLUMN_CLAZZ, item.clazz);
            values.put(COLUMN_DATA, item.data);

            insertedId = schema.getWritableDatabase().insert(TABLE_NAME, null, values);
        } catch (Exception e) {
        }

        return insertedId;
    }

    /**
     * Returns due rows with the newest CREATED first, capped at limit when limit is positive; 0 or
     * less means no cap. Any failure, including a RUNAFTER value that cannot be parsed, gives null
     * rather than a partial list.
     */
    public List<UploadItem> getItems(int limit) {
        UploadItem item;
        Cursor c = null;
        List<UploadItem> rslt;

        try {
            rslt = new ArrayList<>();

            // With limit 10 the query ends in " limit 10"; with limit 0 the clause is left out.
            String query = "select * from " + TABLE_NAME + " where " + COLUMN_RUNAFTER + " <= datetime('now') order by " + COLUMN_CREATED + " desc" + ((limit > 0) ? " limit " + limit : "");

            c = schema.getReadableDatabase().rawQuery(query, null);

            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);

                item = new UploadItem();

                item.id = c.getLong(0);
                item.clazz = c.getString(1);
                item.data = c.getString(2);
                item.retries = c.getInt(3);
                // RUNAFTER holds SQLite's CURRENT_TIMESTAMP, without milliseconds, until
                // updateRunAfter writes it in sdf's form.
                String runAfter = c.getString(4);
                // item.datetime is filled from RUNAFTER, not CREATED. A 19-character value gets
                // ".000" appended so that the one sdf pattern parses both stored forms.
                item.datetime = sdf.parse(runAfter.length() == 19 ? runAfter + ".000" : runAfter);

                rslt.add(item);
            }
        } catch (Exception e1) {
            rslt = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return rslt;
    }

    /**
     * Returns true whenever the statement runs, even if no row has that ID, and false only when it
     * throws.
     */
    public boolean delete(long id) {
        boolean deleted = false;
        try {
            schema.getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + "=" + id, null);
            deleted = true;
        } catch (Exception e1) {
        }

        return deleted;
    }

    /**
     * Rewrites class, payload and retry count for item.id and returns true only if a row changed.
     * RUNAFTER and CREATED are left as they are.
     */
    public boolean update(UploadItem item) {
        boolean rslt = false;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_CLAZZ, item.clazz);
            values.put(COLUMN_DATA, item.data);
            values.put(COLUMN_RETRIES, item.retries);

            rslt = schema.getWritableDatabase().update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[]{item.id + ""}) > 0;
        } catch (Exception e) {
        }

        return rslt;
    }

    //Sets the run after to 5 minutes from "now"
    public boolean updateRunAfter(UploadItem item) {
        boolean rslt = false;
        // 1000 * 60 * 5 is 300000 ms. The time this produces, formatted by sdf, is what getItems
        // compares against datetime('now').
        int runOffset =  1000 * 60 * 5; //5 minutes
        long milliSeconds = (new Date().getTime()) + runOffset;
        final String val = sdf.format(new Date(milliSeconds));
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_RUNAFTER, val);

            // Only RUNAFTER changes, and true means a row with item.id was updated.
            rslt = schema.getWritableDatabase().update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[]{item.id + ""}) > 0;
        } catch (Exception e) {
        }

        return rslt;
    }
}
