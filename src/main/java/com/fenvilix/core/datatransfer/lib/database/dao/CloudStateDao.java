/*
 * Keeps one row per content type describing its cloud backup: whether it is enabled, when it
 * started and last synced, and counters of sent, queued and failed items plus bytes sent. Rows are
 * added by insert and found by type through getState, and the update methods rewrite a few columns
 * on the row whose id getState or the caller's CloudState supplies. Dates are stored as text,
 * written and read back through the inherited sdf formatter, so both sides must use the same
 * format. The update methods serialize on the inherited lock, while insert, delete and getState do
 * not take it.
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
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.text.ParseException;
import java.util.Date;

public class CloudStateDao extends BaseDao {
    private static String TAG = "CloudStateDao";

    public static final String TABLE_NAME = "CLOUD_STATE_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_ENABLED = "ENABLED";
    public static final String COLUMN_STARTED = "STARTED";
    public static final String COLUMN_LAST_SYNC = "LAST_SYNC";
    public static final String COLUMN_SENT = "SENT";
    public static final String COLUMN_QUEUED = "QUEUED";
    public static final String COLUMN_FAILED = "FAILED";
    public static final String COLUMN_BYTES_SENT = "BYTES_SENT";
    public static final String COLUMN_CREATED = "CREATED";

    /**
     * TYPE is not unique, so several rows could share a type; getState and the upgrade seeding
     * only ever touch the first one returned. STARTED defaults to the current time with fractional
     * seconds, and CREATED is never written by this class, so it always holds its default.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NAME + "(" +
                    COLUMN_ID + " integer primary key autoincrement, " +
                    COLUMN_TYPE + " text," +
                    COLUMN_ENABLED + " int," +
                    COLUMN_STARTED + " datetime DEFAULT (strftime('%Y-%m-%d %H:%M:%f', 'now'))," +
                    COLUMN_LAST_SYNC + " datetime," +
                    COLUMN_SENT + " int," +
                    COLUMN_QUEUED + " int," +
                    COLUMN_FAILED + " int," +
                    COLUMN_BYTES_SENT + " long," +
                    COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP" +
                    ");";

    public CloudStateDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d("Transfer_schema", "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Each ALTER is guarded by a column-existence check rather than by oldVersion, so running
        // upgrade again on a table that already has the column changes nothing. Columns added this
        // way get no default, so existing rows hold NULL there; getState reads a NULL STARTED as
        // no start date.
        if(!DBUtils.columnExists(db, TABLE_NAME, COLUMN_FAILED)){
            String alterTable = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_FAILED + " int";
            db.execSQL(alterTable);
        }

        if(!DBUtils.columnExists(db, TABLE_NAME, COLUMN_STARTED)){
            String alterTable = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_STARTED + " datetime";
            db.execSQL(alterTable);
        }

        if(!DBUtils.columnExists(db, TABLE_NAME, COLUMN_BYTES_SENT)){
            String alterTable = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_BYTES_SENT + " long";
            db.execSQL(alterTable);
        }

        // SETTINGS SHOULD NOW BE SYNCED WITH INDIVIDUAL CLOUD STATES
        if(!DBUtils.columnExists(db, TABLE_NAME, COLUMN_ENABLED)){
            // The column has to exist before the loop below writes to it.
            String alterTable = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ENABLED + " int";
            db.execSQL(alterTable);

            CtxSettingsAdapter settings = new CtxSettingsAdapter(getApplicationContext());

            // Only Contacts, Images, Videos and Sms read a setting; any other type falls through
            // the switch with enabled still false. The update targets the first row of that type
            // through the limit 1 subquery, so a type with no row is left untouched and only one
            // of several duplicates is seeded.
            for (ContentType type : ContentType.values()) {
                {
                    boolean enabled = false;
                    switch (type){
                        case Contacts:
                            enabled = settings.isContactsBackupOn();
                            break;
                        case Images:
                            enabled = settings.isImagesBackupOn();
                            break;
                        case Videos:
                            enabled = settings.isVideosBackupOn();
                            break;
                        case Sms:
                            enabled = settings.isSmsBackupOn();
                            break;
                    }
                    ContentValues values = new ContentValues();
                    // A boolean in ContentValues is stored as 1 or 0, which is what getState
                    // compares against 1.
                    values.put(COLUMN_ENABLED, enabled);
                    db.update(TABLE_NAME, values,
                            COLUMN_ID + " = (select " + COLUMN_ID + " from " + TABLE_NAME +
                                    " where " + COLUMN_TYPE + " = ? limit 1)",
                            new String[]{type.toString()});
                }
            }
        }
    }

    /**
     * Returns the new row id and also writes it into cloudState.id, so later updateQueued or
     * updateSent calls on the same object hit this row. A null started date is left out so the
     * column default applies in tables made by CREATE_TABLE; a null lastSync stays NULL.
     */
    public long insert(CloudState cloudState) {
        long id;
        try{
            SQLiteDatabase db = schema.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put(COLUMN_TYPE, cloudState.type.toString());
            values.put(COLUMN_ENABLED, cloudState.enabled);

            if(cloudState.started != null) {
                String start = sdf.format(cloudState.started);
                values.put(COLUMN_STARTED, start);
            }

            if(cloudState.lastSync != null) {
                String lastSync = sdf.format(cloudState.lastSync);
                values.put(COLUMN_LAST_SYNC, lastSync);
            }

            values.put(COLUMN_SENT, cloudState.sent);
            values.put(COLUMN_QUEUED, cloudState.queued);
            values.put(COLUMN_FAILED, cloudState.failed);
            values.put(COLUMN_BYTES_SENT, cloudState.bytesSent);

            // SQLiteDatabase.insert returns -1 rather than throwing on many failures, and that -1
            // is copied into cloudState.id as well.
            id = db.insert(TABLE_NAME, null, values);
            cloudState.id = id;
        }catch (SQLiteException e) {
            Log.e(TAG, e.getMessage(), e);
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            // On an exception cloudState.id keeps whatever value it had before.
            id = -1;
        }

        return id;
    }

    /**
     * Lookup and write run inside the same lock, so no other locked update can change the row
     * between them. Returns false when no row exists for the type, the update matches nothing, or
     * SQLite fails.
     */
    public boolean updateEnabled(ContentType type, boolean enabled) {
        boolean rc = false;

        synchronized (lock) {
            try {
                CloudState cloudState = getState(type);
                if (cloudState == null)
                    return rc;

                SQLiteDatabase db = schema.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(COLUMN_ENABLED, enabled);

                long result = db.update(
                        TABLE_NAME,
                        values,
                        COLUMN_ID + "= ?",
                        new String[]{String.valueOf(cloudState.id)});
                rc = result > 0;
            } catch (SQLiteException e) {
                AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return rc;
    }

    /**
     * Writes queued and failed together, keyed only by cloudState.id; an id that matches no row,
     * such as -1 from a failed insert, makes the update affect nothing and return false.
     */
    public boolean updateQueued(CloudState cloudState) {
        boolean rc = false;

        synchronized (lock) {
            try {
                SQLiteDatabase db = schema.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(COLUMN_QUEUED, cloudState.queued);
                values.put(COLUMN_FAILED, cloudState.failed);

                long result = db.update(
                        TABLE_NAME,
                        values,
                        COLUMN_ID + "= ?",
                        new String[]{String.valueOf(cloudState.id)});
                rc = result > 0;
            } catch (SQLiteException e) {
                AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return rc;
    }

    public boolean updateSynced(ContentType type, Date date){
        boolean rc = false;

        synchronized (lock) {
            // getState catches its own SQLite and parse errors and returns null, so this call sits
            // outside the try.
            CloudState cloudState = getState(type);

            if(cloudState == null)
                return rc;

            try {
                SQLiteDatabase db = schema.getWritableDatabase();

                ContentValues values = new ContentValues();
                if(date != null) {
                    String lastSynced = sdf.format(date);
                    values.put(COLUMN_LAST_SYNC, lastSynced);
                } else {
                    // A null date stores an empty string instead of NULL; getState treats both as
                    // no last sync because it checks TextUtils.isEmpty.
                    values.put(COLUMN_LAST_SYNC, "");
                }

                Log.d("CLOUD_SYNC_SERVICE", type.name() + ": Last synced: " + values.get(COLUMN_LAST_SYNC));

                long result = db.update(
                        TABLE_NAME,
                        values,
                        COLUMN_ID + "= ?",
                        new String[]{String.valueOf(cloudState.id)});
                rc = result > 0;
            }catch (SQLiteException e) {
                AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return rc;
    }

    /**
     * Persists sent and bytesSent as a pair from the caller's object, keyed by its id, so the
     * caller must have accumulated both before calling.
     */
    public boolean updateSent(CloudState cloudState) {
        boolean rc = false;

        synchronized (lock) {
            try {
                SQLiteDatabase db = schema.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(COLUMN_SENT, cloudState.sent);
                values.put(COLUMN_BYTES_SENT, cloudState.bytesSent);

                long result = db.update(
                        TABLE_NAME,
                        values,
                        COLUMN_ID + "= ?",
                        new String[]{String.valueOf(cloudState.id)});
                rc = result > 0;
            } catch (SQLiteException e) {
                AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return rc;
    }

    /**
     * Returns false both when no row has that id and when SQLite throws.
     */
    public boolean delete(long id)
    {
        boolean rc = true;

        try{
            SQLiteDatabase db = schema.getWritableDatabase();
            long rows = db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)});
            if(rows <= 0)
                rc= false;
        }catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
            rc = false;
        }

        return rc;
    }

    public CloudState getState(ContentType type) {
        CloudState state = null;
        Cursor c = null;

        try{
            // The select order fixes the cursor indices used below: 0 is ID, 1 TYPE, 2 ENABLED,
            // and so on up to 8 for BYTES_SENT.
            String sql = "select " + COLUMN_ID + "," + COLUMN_TYPE + "," +
                    COLUMN_ENABLED + "," + COLUMN_STARTED + "," + COLUMN_LAST_SYNC + "," +
                    COLUMN_SENT + "," + COLUMN_QUEUED + "," + COLUMN_FAILED + "," +
                    COLUMN_BYTES_SENT +
                    " from " + TABLE_NAME + " where " + COLUMN_TYPE + " = ?";

            SQLiteDatabase db = schema.getReadableDatabase();
            c = db.rawQuery(sql, new String[] { type.toString() });
            // Only the first matching row is read; any further rows with the same type are
            // ignored.
            if (c.moveToFirst()) {
                state = new CloudState();
                state.id = c.getLong(0);
                // TYPE is written with toString and read with valueOf, so the two must produce and
                // accept the same text for every ContentType.
                state.type = ContentType.valueOf(c.getString(1));
                // Any stored value other than 1 reads as false.
                state.enabled = c.getInt(2) == 1;
                String dateStarted = c.getString(3);
                if(!TextUtils.isEmpty(dateStarted))
                    state.started = sdf.parse(dateStarted);
                String lastSync = c.getString(4);
                if(!TextUtils.isEmpty(lastSync))
                    state.lastSync = sdf.parse(lastSync);
                state.sent = c.getInt(5);
                state.queued = c.getInt(6);
                state.failed = c.getInt(7);
                state.bytesSent = c.getLong(8);
            }
        }catch (SQLiteException | ParseException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
            // Discards the partly filled object so a half-read row is never returned.
            state = null;
        }finally {
            if (c != null)
                c.close();
        }

        return state;
    }

}
