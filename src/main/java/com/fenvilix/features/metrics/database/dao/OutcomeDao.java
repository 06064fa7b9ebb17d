package com.fenvilix.features.metrics.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.Schema;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Data access object for Outcome table
 */

public class OutcomeDao extends BaseDao {
    /**
     * Feature names are written upper-cased, and lookups and deletes compare upper(FEATURE), so
     * matching ignores case.
     */
    public static final String TABLE_NAME = "OUTCOME_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_FEATURE = "FEATURE";
    public static final String COLUMN_STATE = "STATE";
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_STEP = "STEP";
    public static final String COLUMN_TIMESTAMP = "TIMESTAMP";
    /**
     * insert and update write TIMESTAMP in sdf's form, the form getItem parses.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME + "(ID integer primary key autoincrement, "
                    + "FEATURE text not null,"
                    + "STATE text not null,"
                    + "STEP text,"
                    + "DATA text,"
                    + "TIMESTAMP datetime DEFAULT CURRENT_TIMESTAMP);";

    @Override
    public void createTable(SQLiteDatabase sqLiteDatabase) {
        Log.d("Metrics_schema", "Creating " + TABLE_NAME + " table");
        sqLiteDatabase.execSQL(CREATE_TABLE);
    }

    /**
     * The order matters: if DATA is missing, the table is dropped with all its rows and recreated,
     * and the recreated table already has STEP, so the ALTER is skipped.
     */
    @Override
    public void upgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // recreate table if data column does not exist
        if(!DBUtils.columnExists(sqLiteDatabase, TABLE_NAME, COLUMN_DATA)) {
            Log.d("OutcomeSchema", "Recreating table");
            String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
            sqLiteDatabase.execSQL(DROP_TABLE);
            new OutcomeDao(getApplicationContext()).createTable(sqLiteDatabase);
        }
        if(!DBUtils.columnExists(sqLiteDatabase, TABLE_NAME, COLUMN_STEP)) {
            String ALTER_TABLE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN STEP text";
            sqLiteDatabase.execSQL(ALTER_TABLE);
        }
    }

    public OutcomeDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    /* generic methods */
    public Outcome getItem(String feature) {
        Cursor c = null;
        try {
            // The column order must match the index reads below.
            String cols = COLUMN_ID + "," + COLUMN_FEATURE + "," + COLUMN_STATE + "," + COLUMN_STEP + "," + COLUMN_DATA + "," + COLUMN_TIMESTAMP;
            String query = "select " + cols + " from " + TABLE_NAME + " where upper(" + COLUMN_FEATURE + ") = ?";

            SQLiteDatabase db = schema.getReadableDatabase();
            c = db.rawQuery(query, new String[] { "" + feature.toUpperCase() });

            // found
            if (c.moveToFirst()) {
                Outcome item = new Outcome();

                item.id = c.getLong(0);
                item.feature = c.getString(1);
                item.state = Outcome.State.valueOf(c.getString(2));
                item.step = c.getString(3);

                // convert json back to map
                Type dataType = new TypeToken<HashMap<String, Object>>() {}.getType();
                // A NULL DATA column yields a null map. Gson reads JSON numbers into Object values
                // as Double.
                item.data = getGson().<HashMap<String, Object>>fromJson(c.getString(4), dataType);

                // convert api date string to java date type
                item.datetime = sdf.parse(c.getString(5));

                // parse data and convert hinted date strings to java dates
                if(item.data != null)
                    for(String key : item.data.keySet()) {
                        Object value = item.data.get(key);

                        // detect string date hint
                        if(value instanceof  String && ((String)value).startsWith("@D:")) {
                            // create format for hint
                            SimpleDateFormat sdf = new SimpleDateFormat("'@D:'yyyy-MM-dd'T'HH:mm:ss");
                            // If parsing fails, the original string is left in the map.
                            try {
                                // convert string date to java date
                                Date date = sdf.parse(((String)value));

                                // update map item
                                item.data.put(key, date);
                            } catch (ParseException e) {
                                AnalyticsTracker.sendException(getApplicationContext(), "PARSE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
                                e.printStackTrace();
                            }
                        }

                    }

                return item;
            }

        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(), "DATABASE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
        } finally {
            if (c != null) c.close();
        }

        return null;
    }

    /**
     * Returns the new row id, or -1 on any failure.
     */
    public long insert (Outcome data) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_FEATURE, data.feature.toUpperCase());
            values.put(COLUMN_STATE, data.state.toString());
            values.put(COLUMN_STEP, data.step);

            Type dataType = new TypeToken<HashMap<String, Object>>() {}.getType();

            // convert map to json string
            values.put(COLUMN_DATA, getGson().toJson(data.data, dataType));
            values.put(COLUMN_TIMESTAMP, sdf.format(data.datetime));

            SQLiteDatabase db = schema.getWritableDatabase();
            long id = db.insertOrThrow(TABLE_NAME, null, values);

            return id;
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(), "DATABASE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
        }

        return -1;
    }

    /**
     * Updates by id. Returns false if no row matched or anything threw.
     */
    public boolean update (Outcome data) {
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_FEATURE, data.feature.toUpperCase());
            values.put(COLUMN_STATE, data.state.toString());
            values.put(COLUMN_STEP, data.step);

            Type dataType = new TypeToken<HashMap<String, Object>>() {}.getType();

            // convert map to json string
            values.put(COLUMN_DATA, getGson().toJson(data.data, dataType));

            // convert date time to string
            values.put(COLUMN_TIMESTAMP, sdf.format(data.datetime));

            SQLiteDatabase db = schema.getWritableDatabase();
            if (db.update(TABLE_NAME, values, COLUMN_ID + "= ?", new String[] {data.id + ""}) <= 0)
                return false;
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(), "DATABASE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);

            return false;
        }

        return true;
    }

    public static Gson getGson () {
        // map gson date format
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .setDateFormat("'@D:'yyyy-MM-dd'T'HH:mm:ss")
                .create();
    }

    public boolean delete (long id) {
        try {
            SQLiteDatabase db = schema.getWritableDatabase();

            // Returns true even when no row had this id.
            db.delete(TABLE_NAME, COLUMN_ID + "=" + id, null);

            return true;
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(), "DATABASE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
        }

        return false;
    }

    public boolean delete (String feature) {
        try {
            SQLiteDatabase db = schema.getWritableDatabase();

            // Removes every row whose feature matches, ignoring case.
            db.delete(TABLE_NAME, "upper(" + COLUMN_FEATURE + ") = ?", new String[] { "" + feature.toUpperCase() });

            return true;
        } catch (Exception e) {
            AnalyticsTracker.sendException(getApplicationContext(), "DATABASE EXCEPTION", new SettingsAdapter(getApplicationContext()).getTagCode(), e);
        }

        return false;
    }
}
