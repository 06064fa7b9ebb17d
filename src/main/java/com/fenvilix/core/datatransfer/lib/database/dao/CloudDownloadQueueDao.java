/*
 * Keeps a queue of cloud download entries in one SQLite table. Each row holds a content type, a
 * numeric status, an MD5, a name, a title, a byte size, the bytes received, a tag code and a
 * creation date. createTable builds the table and its indexes, and upgrade rebuilds it from
 * scratch when the tag code column is missing. Writers copy a CloudDownloadItem field by field
 * into ContentValues, and readers select the same ten columns in a fixed order and map them back
 * by position. The data methods catch SQLiteException, log it and return a sentinel such as -1,
 * false, null or zero counts instead of throwing.
 */
package com.fenvilix.core.datatransfer.lib.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.Schema;
import com.fenvilix.core.datatransfer.lib.database.model.CloudDownloadItem;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the download queue table; the database comes through the inherited schema, and
 * sdf and lock are also inherited from BaseDao.
 */
public class CloudDownloadQueueDao extends BaseDao {

    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TITLE = "TITLE";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_MD5 = "MD5";
    public static final String COLUMN_SIZE = "SIZE";
    public static final String COLUMN_RECEIVED = "RECEIVED";
    public static final String COLUMN_CREATE_DATE = "CREATE_DATE";
    public static final String COLUMN_TAG_CODE = "TAG_CODE";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String TABLE_NAME = "CLOUD_DOWNLOAD_QUEUE_TABLE";
    /**
     * SQLite gives the declared types "long" and "datetime" NUMERIC affinity, so sizes are stored
     * as integers and the date holds whatever text sdf produces.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
        TABLE_NAME + "(" +
        COLUMN_ID + " integer primary key autoincrement, " +
        COLUMN_TYPE + " text," +
        COLUMN_STATUS + " int," +
        COLUMN_MD5 + " text," +
        COLUMN_NAME + " text," +
        COLUMN_TITLE + " text," +
        COLUMN_SIZE + " long," +
        COLUMN_RECEIVED + " long," +
        COLUMN_TAG_CODE + " text," +
        COLUMN_CREATE_DATE + " datetime);";
    private static String TAG = CloudDownloadQueueDao.class.getSimpleName();

    public CloudDownloadQueueDao(Context context) {
        // The table name is handed to BaseDao together with the shared Schema instance, so every
        // DAO built from the same context uses one database.
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d("Transfer_schema","Creating " + TABLE_NAME + " table");
        // IF NOT EXISTS on the table and on each index makes createTable safe to repeat, which
        // upgrade relies on after its drop.
        db.execSQL(CREATE_TABLE);

        String statement =  "CREATE INDEX IF NOT EXISTS DOWNLOAD_TAG_CODE ON " + TABLE_NAME + "(" + COLUMN_TAG_CODE + ")";
        db.execSQL(statement);

        // This unique pair is what makes insert replace rather than duplicate an entry with the
        // same tag and MD5; SQLite treats NULLs as distinct here, so rows with a null tag code or
        // MD5 never collide.
        statement = "CREATE UNIQUE INDEX IF NOT EXISTS DOWNLOAD_UNIQUE ON " + TABLE_NAME + "(" + COLUMN_TAG_CODE + "," + COLUMN_MD5 + ")";
        db.execSQL(statement);

        statement = "CREATE INDEX IF NOT EXISTS DOWNLOAD_TYPE ON " + TABLE_NAME + "(" + COLUMN_TYPE + ")";
        db.execSQL(statement);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are ignored; only the absence of TAG_CODE triggers the rebuild, and
        // it discards every queued row, while a table that already has the column is left
        // untouched.
        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_TAG_CODE)) {
            Log.d(TAG,"Recreating table");
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            createTable(db);
        }
    }

    /**
     * Returns the new row id and also writes it into item.id; on a thrown SQLiteException the item
     * keeps its old id and -1 is returned.
     */
    public long insert(CloudDownloadItem item) {

        long id = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, item.type.toString());
            values.put(COLUMN_STATUS, item.status.getId());
            values.put(COLUMN_MD5, item.md5);
            values.put(COLUMN_NAME, item.name);
            values.put(COLUMN_TITLE, item.title);
            values.put(COLUMN_SIZE, item.size);
            values.put(COLUMN_RECEIVED, item.received);
            values.put(COLUMN_TAG_CODE, item.tagCode);

            // With no createDate the column stays NULL, which the readers treat as "no date" and
            // leave the field unset.
            if (item.createDate != null) {
                values.put(COLUMN_CREATE_DATE, sdf.format(item.createDate));
            }

            SQLiteDatabase db = schema.getWritableDatabase();
            // An existing row with the same tag code and MD5 is replaced
            id = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            item.id = id;

        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        }
        return id;
    }

    public boolean update(CloudDownloadItem item) {
        // Writes every column of the row whose ID equals item.id; this method runs under BaseDao's
        // lock.
        synchronized (lock) {
            long rowCount = 0;
            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TYPE, item.type.toString());
                values.put(COLUMN_STATUS, item.status.getId());
                values.put(COLUMN_MD5, item.md5);
                values.put(COLUMN_NAME, item.name);
                values.put(COLUMN_TITLE, item.title);
                values.put(COLUMN_SIZE, item.size);
                values.put(COLUMN_RECEIVED, item.received);
                values.put(COLUMN_TAG_CODE, item.tagCode);

                if (item.createDate != null) {
                    values.put(COLUMN_CREATE_DATE, sdf.format(item.createDate));
                }

                SQLiteDatabase db = schema.getWritableDatabase();
                // An id that matches no row updates nothing, and the method returns false;
                // changing tag code and MD5 to a pair another row already has raises a constraint
                // error, a subclass of SQLiteException, which also ends in false.
                rowCount = db.update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[]{"" + item.id});
            } catch (SQLiteException e) {
                AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
                Log.e(TAG, e.getMessage(), e);
            }
            return rowCount > 0;
        }
    }

    /**
     * True only when a row with this id existed and was removed.
     */
    public boolean delete(long id) {
        boolean deleted = false;
        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            int retcode = db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
            deleted = retcode > 0;
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        }
        return deleted;
    }

    /**
     * Removes every row whose stored type text equals the type's string form, returning true if at
     * least one went.
     */
    public boolean delete(ContentType type) {
        boolean deleted = false;
        try {
            SQLiteDatabase db = schema.getWritableDatabase();
            int retcode = db.delete(TABLE_NAME, COLUMN_TYPE + " = ?", new String[]{String.valueOf(type)});
            deleted = retcode > 0;
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        }
        return deleted;
    }

    /**
     * A null type selects all types and a limit of zero or less means no limit; for example, type
     * X with limit 20 yields at most the 20 rows of X with the greatest date strings.
     */
    public List<CloudDownloadItem> getItems(ContentType type, int limit) {
        List<CloudDownloadItem> volumes = null;
        Cursor cursor = null;
        try {

            volumes = new ArrayList<CloudDownloadItem>();
            SQLiteDatabase db = schema.getReadableDatabase();

            String sql = "select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_STATUS + "," + COLUMN_MD5 + "," + COLUMN_NAME + "," + COLUMN_TITLE + "," + COLUMN_SIZE + "," + COLUMN_RECEIVED + "," + COLUMN_TAG_CODE + "," + COLUMN_CREATE_DATE +
                " from " +  TABLE_NAME;

            if (type != null) {
                // The type is compared with the same toString text that insert and update store,
                // so both sides must keep producing identical strings.
                sql += " where " + COLUMN_TYPE + " = '" + type.toString() + "'";
            }

            // Ordering is on the stored date text, and rows with a NULL date sort after dated rows
            // in descending order.
            sql += " order by " + COLUMN_CREATE_DATE + " desc";

            if (limit > 0) {
                sql = sql + " limit " + limit;
            }

            cursor = db.rawQuery(sql, null);
            // Positions run from 0 to getCount() - 1, so each result row is visited once in query
            // order.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                CloudDownloadItem item = new CloudDownloadItem();
                item.id = cursor.getLong(0);
                // ContentType.valueOf requires the stored text to be a constant name; any other
                // text raises IllegalArgumentException, which is outside the caught types and
                // reaches the caller.
                item.type = ContentType.valueOf(cursor.getString(1));
                item.status = ViewData.Status.lookup(cursor.getInt(2));
                item.md5 = cursor.getString(3);
                item.name = cursor.getString(4);
                item.title = cursor.getString(5);
                item.size = cursor.getLong(6);
                item.received = cursor.getLong(7);
                item.tagCode = cursor.getString(8);

                String createDateString = cursor.getString(9);
                if (!TextUtils.isEmpty(createDateString)) {
                    item.createDate = sdf.parse(createDateString);
                }

                volumes.add(item);
            }

        } catch (SQLiteException | ParseException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
            // On an error the partial list is dropped, so null means failure while an empty list
            // means no matching rows.
            volumes = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return volumes;
    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public CloudDownloadItem getItem(long id) {
        Cursor cursor = null;
        CloudDownloadItem item = null;
        String columns = COLUMN_ID + "," +
            COLUMN_TYPE + "," +
            COLUMN_STATUS + "," +
            COLUMN_MD5 + "," +
            COLUMN_NAME + "," +
            COLUMN_TITLE + "," +
            COLUMN_SIZE + "," +
            COLUMN_RECEIVED + "," +
            COLUMN_TAG_CODE + "," +
            COLUMN_CREATE_DATE;

        try {
            SQLiteDatabase db = schema.getReadableDatabase();
            String sql = "select " + columns +
                " from " +  TABLE_NAME +
                " where " + COLUMN_ID + " = ?";
            cursor = db.rawQuery(sql, new String[] {String.valueOf(id)});
            if (cursor.moveToFirst()) {
                item = new CloudDownloadItem();
                item.id = cursor.getLong(0);
                item.type = ContentType.valueOf(cursor.getString(1));
                item.status = ViewData.Status.lookup(cursor.getInt(2));
                item.md5 = cursor.getString(3);
                item.name = cursor.getString(4);
                item.title = cursor.getString(5);
                item.size = cursor.getLong(6);
                item.received = cursor.getLong(7);
                item.tagCode = cursor.getString(8);

                String createDateString = cursor.getString(9);
                if (!TextUtils.isEmpty(createDateString)) {
                    item.createDate = sdf.parse(createDateString);
                }
            }
        } catch (SQLiteException | ParseException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }

    /**
     * Several rows can share a type and title, since uniqueness covers only tag code and MD5, so
     * every exact match is returned; null again signals an error.
     */
    public List<CloudDownloadItem> getItem(ContentType type, String title) {
        List<CloudDownloadItem> items = null;
        Cursor cursor = null;
        String columns = COLUMN_ID + "," +
            COLUMN_TYPE + "," +
            COLUMN_STATUS + "," +
            COLUMN_MD5 + "," +
            COLUMN_NAME + "," +
            COLUMN_TITLE + "," +
            COLUMN_SIZE + "," +
            COLUMN_RECEIVED + "," +
            COLUMN_TAG_CODE + "," +
            COLUMN_CREATE_DATE;

        try {
            items = new ArrayList<CloudDownloadItem>();
            SQLiteDatabase db = schema.getReadableDatabase();
            String sql = "select " + columns +
                " from " +  TABLE_NAME +
                " where " + COLUMN_TYPE + " = ?" +
                " and " + COLUMN_TITLE + " = ?";
            cursor = db.rawQuery(sql, new String[] {String.valueOf(type), title});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                CloudDownloadItem item = new CloudDownloadItem();
                item.id = cursor.getLong(0);
                item.type = ContentType.valueOf(cursor.getString(1));
                item.status = ViewData.Status.lookup(cursor.getInt(2));
                item.md5 = cursor.getString(3);
                item.name = cursor.getString(4);
                item.title = cursor.getString(5);
                item.size = cursor.getLong(6);
                item.received = cursor.getLong(7);
                item.tagCode = cursor.getString(8);

                String createDateString = cursor.getString(9);
                if (!TextUtils.isEmpty(createDateString)) {
                    item.createDate = sdf.parse(createDateString);
                }

                items.add(item);
            }
        } catch (SQLiteException | ParseException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
            items = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * Returns -1 on a database error so that callers can tell it apart from a real count of 0;
     * type must be non-null because its toString is called directly.
     */
    public int count(ContentType type) {
        int count = -1;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = schema.getReadableDatabase();
            String  sql = "select count(*) from " +  TABLE_NAME + " where " + COLUMN_TYPE + " = ?";
            cursor = db.rawQuery(sql, new String[] {type.toString()});
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * The failure threshold of 100 is the same one resetFailures uses, so a change to one needs
     * the same change to the other.
     */
    public boolean hasFailures(ContentType type) {
        boolean hasFailures = false;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = schema.getReadableDatabase();

            // Status ids of 100 and above count as failures
            String sql = "select count(*)" +
                " from " + TABLE_NAME +
                " where " + COLUMN_TYPE + " = ?" +
                " and " + COLUMN_STATUS + " >= 100 ";

            cursor = db.rawQuery(sql, new String[] {type.toString()});

            cursor.moveToFirst();

            // count(*) always yields exactly one row, so moveToFirst succeeds even when no rows
            // match and the count is then 0.
            hasFailures = cursor.getInt(0) > 0;
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasFailures;
    }

    /**
     * Moves every failed row of this type back to the Queued status id so that the rows can be
     * picked up again.
     */
    public boolean resetFailures(ContentType type) {
        boolean success = false;
        try {
            SQLiteDatabase db = schema.getWritableDatabase();

            String sql = "update " + TABLE_NAME + " set " + COLUMN_STATUS + " = " + ViewData.Status.Queued.getId() +
                " where " + COLUMN_STATUS + " >= 100 " +
                " and " + COLUMN_TYPE + " = '" + type + "'";

            db.execSQL(sql);

            // execSQL reports no row count, so true means only that the statement ran, even if no
            // rows were in the failure range.
            success = true;
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return success;
    }

    /**
     * Tallies, for one tag code and type, how many rows are in each of five statuses.
     */
    public DownloadStats getStatus(String tagCode, ContentType type) {
        DownloadStats statusCounts = new DownloadStats();

        Cursor cursor = null;
        try {
            SQLiteDatabase db = schema.getReadableDatabase();

            // Each comparison evaluates to 1 or 0 per row, so its sum is the number of rows in
            // that status; for example, rows Queued, Queued and Failed under tag T give queued 2,
            // failed 1 and 0 for the others, and rows in any other status are counted nowhere.
            String query = "select  " +
                "sum(status == " + ViewData.Status.Downloading.getId() + ") as downloading, " +
                "sum(status == " + ViewData.Status.Queued.getId() + ") as queued, " +
                "sum(status == " + ViewData.Status.Failed.getId() + ") as failed, " +
                "sum(status == " + ViewData.Status.Paused.getId() + ") as paused, " +
                "sum(status == " + ViewData.Status.InsufficientStorage.getId() + ") as storage "+
                "from " + TABLE_NAME + " where " + COLUMN_TAG_CODE + " = ?"  +
                " and " + COLUMN_TYPE + " = ?";

            cursor = db.rawQuery(query, new String[] {tagCode, type.toString()} );
            // An aggregate without GROUP BY always returns one row, so this branch is taken
            // whenever the query itself succeeds.
            if (cursor.moveToFirst()) {
                statusCounts.downloading = cursor.getInt(0);
                statusCounts.queued = cursor.getInt(1);
                statusCounts.failed = cursor.getInt(2);
                statusCounts.paused = cursor.getInt(3);
                statusCounts.storage = cursor.getInt(4);
            }

        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // On an error the stats object is returned with all counts still at their default of 0.
        return statusCounts;
    }

    /**
     * Holds the per-status counts filled in by getStatus; as a non-static inner class, each
     * instance is tied to an enclosing DAO.
     */
    public class DownloadStats {
        public int downloading;
        public int queued;
        public int failed;
        public int paused;
        public int storage;
    }
}
