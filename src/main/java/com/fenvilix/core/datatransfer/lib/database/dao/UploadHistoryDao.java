/*
 * Keeps a rolling log of upload records, each a timestamp and a text payload. addHistory stamps
 * the payload with the current time, inserts it, then trims the table so that only the
 * RECORDS_TO_KEEP rows with the latest timestamps remain. Timestamps are stored as text through
 * the inherited sdf formatter, so trimming follows the sort order of that text. Upgrade leaves the
 * table as it is.
 */
package com.fenvilix.core.datatransfer.lib.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.fenvilix.core.datatransfer.lib.database.Schema;
import com.fenvilix.core.datatransfer.lib.database.model.UploadHistory;
import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.util.Date;

public class UploadHistoryDao extends BaseDao {
    public static final String TAG = "HistoryDao";
    public static final String TABLE_NAME = "UPLOAD_HISTORY_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TIMESTAMP = "TIMESTAMP";
    public static final String COLUMN_DATA = "DATA";
    /**
     * With 7, the eighth record added pushes out the one with the earliest timestamp.
     */
    public static final int RECORDS_TO_KEEP = 7;

    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NAME + "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_TIMESTAMP + " datetime not null," +
                    COLUMN_DATA + " text not null" +
                    ");";


    public UploadHistoryDao(Context context){ super(context, Schema.getInstance(context), TABLE_NAME); }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d("Transfer_schema", "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public long insert(UploadHistory history)
    {
        long id;
        try{
            SQLiteDatabase db = schema.getWritableDatabase();
            ContentValues values = new ContentValues();

            String date = sdf.format(history.timeStamp);
            values.put(COLUMN_TIMESTAMP, date);
            // Both columns are declared not null, so a null payload makes the insert fail and
            // return -1 instead of throwing.
            values.put(COLUMN_DATA, history.data);

            history.id = db.insert(TABLE_NAME, null, values);
            id = history.id;
        }catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.d(TAG, e.getMessage(), e);
            id = -1;
        }

        return id;
    }

    /**
     * Counts all rows and deletes the surplus with the earliest timestamps; for example 10 rows
     * with recordsToKeep 7 gives deleteCount 3, and the subquery selects the 3 earliest. Rows that
     * share a timestamp have no tie-breaker. A count at or below recordsToKeep deletes nothing,
     * while recordsToKeep of 0 or less deletes every row. Returns how many rows were removed, 0 on
     * failure.
     */
    public int delete(int recordsToKeep)
    {
        Cursor cursor = null;

        SQLiteDatabase db = null;
        int deletedCount = 0;

        try{
            db = schema.getWritableDatabase();
            // Get a count of all rows in the table.
            cursor = db.rawQuery("select count(*) from " + TABLE_NAME, null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);

            cursor.close();

            // Delete all rows except the last 'recordsToKeep' records.
            int deleteCount = count - recordsToKeep;
            if(deleteCount > 0) {
                deletedCount = db.delete(
                        TABLE_NAME,
                        COLUMN_ID + " in (select " + COLUMN_ID + " from " + TABLE_NAME + " order by " + COLUMN_TIMESTAMP + " limit ?)",
                        new String[] { "" + deleteCount });
            }
        }catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.d(TAG, e.getMessage(), e);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return deletedCount;
    }

    public long addHistory(String data){
        UploadHistory history = new UploadHistory();
        history.data = data;
        history.timeStamp = new Date();

        long id = insert(history);

        // Trimming runs even when the insert returned -1, and its deleted count is not used.
        delete(RECORDS_TO_KEEP);

        return id;
    }
}
