/*
 * Keeps a SQLite queue of content items awaiting cloud transfer, one row per item, keyed by
 * content type plus a numeric key, with upload progress, hash and status. CloudQueueDao builds and
 * migrates the table, turns CloudQueue objects into rows and back, and answers counts, existence
 * checks and per-status totals. Row reads and writes rely on the sdf formatter, schema and lock
 * inherited from BaseDao. Every method catches SQLiteException, reports it to AnalyticsTracker and
 * logs it, then returns a sentinel (-1, false, null or a zeroed Stats) rather than throwing.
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
import com.fenvilix.core.datatransfer.lib.database.model.CloudQueue;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method opens the database through the inherited schema. Only update and delete(ContentType)
 * hold the inherited lock; the other methods run without it.
 */
public class CloudQueueDao extends BaseDao {

    private static String TAG = CloudQueueDao.class.getSimpleName();

    public static final String TABLE_NAME = "CLOUD_QUEUE_TABLE";

    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_KEY = "KEY";
    public static final String COLUMN_STATUS = "STATUS";
    public static final String COLUMN_CREATED = "CREATED";
    public static final String COLUMN_MD5 = "MD5";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_SIZE = "SIZE";
    public static final String COLUMN_SENT = "SENT";
    public static final String COLUMN_TIMESTAMP = "TIMESTAMP";

    /**
     * CREATED defaults to SQLite's UTC time as 'YYYY-MM-DD HH:MM:SS.SSS' when insert leaves it
     * out. Both this text and the values insert writes through sdf must be parseable by sdf, or
     * getItem and getItems fail on the row.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_TYPE + " text,"
                                              + COLUMN_STATUS + " int," + COLUMN_KEY + " long," + COLUMN_NAME + " text," + COLUMN_MD5 + " text," + COLUMN_SIZE + " long," + COLUMN_SENT
                                              + " long," + COLUMN_TIMESTAMP + " datetime," + COLUMN_CREATED + " datetime DEFAULT (strftime('%Y-%m-%d %H:%M:%f', 'now'))" + ");";

    public CloudQueueDao(Context context) {
        // Registers the table with the shared Schema instance, so createTable and upgrade run
        // through the schema's database lifecycle.
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        Log.d("Transfer_schema", "Creating " + TABLE_NAME + " table");
        database.execSQL(CREATE_TABLE);
        // This unique index on (TYPE, KEY) lets insert's CONFLICT_IGNORE turn a repeated type/key
        // pair into a skipped insert.
        database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS ITEM ON " + TABLE_NAME + "(" + COLUMN_TYPE + "," + COLUMN_KEY + ")");
        database.execSQL("CREATE INDEX IF NOT EXISTS ITEM ON " + TABLE_NAME + "(" + COLUMN_MD5 + ")");
    }

    @Override
    public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Each step checks the live table for the column rather than comparing oldVersion and
        // newVersion. Running the whole method again therefore adds nothing that already exists.
        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_TIMESTAMP)) {
            // add the missing column
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_TIMESTAMP + " datetime");
        }
        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_NAME)) {
            // add the missing column
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NAME + " text");
        }
        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_SIZE)) {
            // add the missing column
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SIZE + " long");
        }
        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_SENT)) {
            // add the missing column
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SENT + " long");
        }
        // The MD5 index is created together with the column it covers. It serves md5() lookups.
        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_MD5)) {
            // add the missing column
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_MD5 + " text");
            // create the index
            database.execSQL("CREATE INDEX IF NOT EXISTS ITEM ON " + TABLE_NAME + "(" + COLUMN_MD5 + ")");
        }
        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_NAME)) {
            // add the missing column
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NAME + " text");
        }
    }

    /**
     * inserts a new CloudQueue into the database
     *
     * @param item - the CloudQueue to insert into the database
     * @return the row id of the newly inserted row, or -1 if an error occurred
     */
    public long insert(CloudQueue item) {
        // Stays -1 if the insert throws. insertWithOnConflict also returns -1 when CONFLICT_IGNORE
        // drops a row that duplicates an existing TYPE/KEY pair.
        long rowId = -1;
        try {
            ContentValues values = new ContentValues();
            // TYPE stores type.toString(). getItem reads it back with ContentType.valueOf, so the
            // text must equal a constant name.
            values.put(COLUMN_TYPE, item.type.toString());
            values.put(COLUMN_KEY, item.key);
            values.put(COLUMN_STATUS, item.status.getId());
            values.put(COLUMN_NAME, item.name);
            values.put(COLUMN_MD5, item.md5);
            values.put(COLUMN_SIZE, item.size);
            values.put(COLUMN_SENT, item.sent);
            // A null timeStamp or created leaves the column out. TIMESTAMP then stays NULL, and
            // CREATED takes its SQL default.
            if (item.timeStamp != null) {
                values.put(COLUMN_TIMESTAMP, sdf.format(item.timeStamp));
            }

            if (item.created != null) {
                values.put(COLUMN_CREATED, sdf.format(item.created));
            }

            SQLiteDatabase database = schema.getWritableDatabase();
            rowId = database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            // The item gets the returned id even when it is -1. Callers can test item.id as well
            // as the return value.
            item.id = rowId;
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage());
        }

        return rowId;
    }

    /**
     * updates an existing CloudQueue instance in the database
     *
     * @param item - the CloudQueue to update in the database
     * @return true if successful
     */
    public boolean update(CloudQueue item) {
        // Rows are matched by item.id, so the item must already carry the id that insert assigned.
        boolean result = false;
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TYPE, item.type.toString());
                values.put(COLUMN_KEY, item.key);
                values.put(COLUMN_STATUS, item.status.getId());
                values.put(COLUMN_NAME, item.name);
                values.put(COLUMN_MD5, item.md5);
                // SENT is not written here. Transfer progress is changed only through
                // updateProgress.
                values.put(COLUMN_SIZE, item.size);

                if (item.timeStamp != null) {
                    values.put(COLUMN_TIMESTAMP, sdf.format(item.timeStamp));
                }

                if (item.created != null) {
                    values.put(COLUMN_CREATED, sdf.format(item.created));
                }

                SQLiteDatabase database = schema.getWritableDatabase();
                long row = database.update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[]{item.id + ""});
                // update returns the number of rows changed. Zero means no row had this id, so the
                // method reports false.
                if (row > 0) {
                    result = true;
                }
            } catch (SQLiteException e) {
                AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * Returns false when no row had this id and also when the delete threw. Callers cannot tell
     * the two cases apart.
     */
    public boolean delete(long cloudQueueId) {
        boolean result = true;

        try {
            SQLiteDatabase database = schema.getWritableDatabase();
            int count = database.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(cloudQueueId)});
            if (count <= 0) {
                result = false;
            }
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
            result = false;
        }

        return result;
    }

    /**
     * deletes CloudQueue items from the database for the specified ContentType
     *
     * @param type - the type of CloudQueue items to delete
     */
    public int delete(ContentType type) {
        // Holds the inherited lock so a bulk delete cannot interleave with update. Returns the
        // number of rows removed, 0 if none matched, and -1 on error. A null type is bound as the
        // text "null", which matches no stored type name.
        synchronized (lock) {
            int count = 0;
            try {
                SQLiteDatabase database = schema.getWritableDatabase();
                count = database.delete(TABLE_NAME, COLUMN_TYPE + " = ?", new String[]{String.valueOf(type)});
            } catch (SQLiteException e) {
                AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
                Log.e(TAG, e.getMessage(), e);
                count = -1;
            }
            return count;
        }
    }

    public CloudQueue getItem(long cloudId) {
        CloudQueue item = null;
        Cursor c = null;
        try {
            SQLiteDatabase database = schema.getReadableDatabase();
            // The select lists columns in a fixed order, and the getters below read them by
            // position 0 to 9. Changing the column list means changing every index.
            c = database.rawQuery("select ID,TYPE,KEY,STATUS,NAME,MD5,SIZE,SENT,TIMESTAMP,CREATED from CLOUD_QUEUE_TABLE where ID = ?", new String[]{cloudId + ""});
            if (c.moveToFirst()) {
                item = new CloudQueue();
                item.id = c.getLong(0);
                // valueOf throws IllegalArgumentException for a TYPE text that is not a constant
                // name. The catch below does not handle it.
                item.type = ContentType.valueOf(c.getString(1));
                item.key = c.getLong(2);
                item.status = CloudQueue.Status.lookup(c.getInt(3));
                item.name = c.getString(4);
                item.md5 = c.getString(5);
                item.size = c.getLong(6);
                item.sent = c.getLong(7);
                String timeStamp = c.getString(8);
                // TIMESTAMP is NULL for rows inserted without one, so it is parsed only when
                // present. Otherwise item.timeStamp keeps its default value.
                if (!TextUtils.isEmpty(timeStamp)) {
                    item.timeStamp = sdf.parse(timeStamp);
                }
                item.created = sdf.parse(c.getString(9));
            }
        } catch (SQLiteException | ParseException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
            // After a parse or SQL error the method returns null, the same as when no row has this
            // id.
            item = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return item;
    }

    /**
     * A null type selects all rows. A limit of 0 or less means no limit. Returns an empty list
     * when nothing matches and null after an error.
     */
    public List<CloudQueue> getItems(ContentType type, int limit) {
        List<CloudQueue> items = null;
        Cursor c = null;
        try {
            items = new ArrayList<>();
            SQLiteDatabase database = schema.getReadableDatabase();
            String query = "select ID,TYPE,KEY,STATUS,NAME,MD5,SIZE,SENT,TIMESTAMP,CREATED from CLOUD_QUEUE_TABLE";
            if (type != null) {
                // Example: type Contacts with limit 50 builds "... where TYPE = 'Contacts' order
                // by NAME asc limit 50". Any type other than Contacts and Sms is ordered by
                // TIMESTAMP desc instead.
                query += " where TYPE = '" + type.toString() + "'";
                switch (type) {
                case Contacts:
                case Sms:
                    query += " order by NAME asc";
                    break;
                default:
                    query += " order by TIMESTAMP desc";
                    break;
                }
            } else {
                // With no type filter, rows of every type are ordered by TIMESTAMP descending.
                query += " order by TIMESTAMP desc";
            }

            if (limit > 0) {
                query += " limit " + limit;
            }

            c = database.rawQuery(query, null);
            // Rows are visited by absolute position from 0 to getCount() - 1. Each is mapped with
            // the same column order as getItem.
            for (int i = 0; i < c.getCount(); ++i) {
                c.moveToPosition(i);
                CloudQueue item = new CloudQueue();
                item.id = c.getLong(0);
                item.type = ContentType.valueOf(c.getString(1));
                item.key = c.getLong(2);
                item.status = CloudQueue.Status.lookup(c.getInt(3));
                item.name = c.getString(4);
                item.md5 = c.getString(5);
                item.size = c.getLong(6);
                item.sent = c.getLong(7);
                String timeStamp = c.getString(8);
                if (!TextUtils.isEmpty(timeStamp)) {
                    item.timeStamp = sdf.parse(timeStamp);
                }
                item.created = sdf.parse(c.getString(9));
                items.add(item);
            }

        } catch (SQLiteException | ParseException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
            // A single bad row discards everything read so far, and the caller receives null
            // instead of a partial list.
            items = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    /**
     * Changes only the SENT byte count of the row with this id, leaving status and every other
     * column as they are. Returns false when no row matched or on error.
     */
    public boolean updateProgress(long id, long sent) {
        boolean result = true;

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_SENT, sent);

            SQLiteDatabase database = schema.getWritableDatabase();
            long row = database.update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[]{id + ""});
            if (row <= 0) {
                result = false;
            }
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
            result = false;
        }

        return result;
    }

    /**
     * Returns -1 on error so it stays distinct from a genuine count of 0. type must not be null,
     * because type.toString() is called directly.
     */
    public int count(ContentType type) {
        int count = -1;
        Cursor c = null;
        try {
            SQLiteDatabase database = schema.getReadableDatabase();
            c = database.rawQuery("select count(*) from CLOUD_QUEUE_TABLE where TYPE = ?", new String[]{type.toString()});
            c.moveToFirst();
            count = c.getInt(0);
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
            count = -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    /**
     * Checks the same TYPE/KEY pair that the unique index enforces. Callers can test it before
     * insert instead of relying on the ignored conflict.
     */
    public boolean exists(ContentType type, long key) {
        boolean exists = false;
        Cursor c = null;
        try {
            SQLiteDatabase database = schema.getReadableDatabase();
            c = database.rawQuery("select count(*) from CLOUD_QUEUE_TABLE where TYPE = ? and KEY = ?", new String[]{type.toString(), String.valueOf(key)});
            c.moveToFirst();
            if (c.getInt(0) > 0) {
                exists = true;
            }
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return exists;
    }

    /**
     * Returns true if any queued row, of any type, already has this hash. Errors report false, the
     * same answer as not found.
     */
    public boolean md5(String md5) {
        boolean exists = false;
        Cursor c = null;
        try {
            SQLiteDatabase database = schema.getReadableDatabase();
            c = database.rawQuery("select count(*) from CLOUD_QUEUE_TABLE where MD5 = ?", new String[]{md5});
            c.moveToFirst();
            if (c.getInt(0) > 0) {
                exists = true;
            }
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return exists;
    }

    /**
     * A result holder built by getStats. Both totals start at 0 and stay 0 when the query fails.
     */
    public class Stats {
        public int queued;
        public int failed;
    }

    public Stats getStats(ContentType type) {
        Cursor c = null;
        Stats stats = new Stats();
        try {
            SQLiteDatabase database = schema.getReadableDatabase();
            // statuses below 3 count as queued, statuses above 3 as failed
            String query = "select sum(case when status < 3 then 1 else 0 end) as queued, sum(case when status > 3 then 1 else 0 end) as failed from CLOUD_QUEUE_TABLE";
            String typeArg = null;
            if (type != null) {
                query += " where type = ?";
                typeArg = String.valueOf(type);
            }
            // The type is bound as an argument only when it was added to the where clause. With a
            // null type the totals cover the whole table.
            c = database.rawQuery(query, type != null ? new String[]{typeArg} : null);
            // An aggregate query always returns one row. Over an empty match both sums are NULL,
            // and the values read here come from the cursor's handling of NULL.
            if (c.moveToFirst()) {
                stats.queued = c.getInt(0);
                stats.failed = c.getInt(1);
            }
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return stats;
    }
}
