/*
 * Stores devices in a single SQLite table keyed by an autoincrement id and looked up by tag code.
 * createTable issues a CREATE TABLE IF NOT EXISTS statement, and upgrade does nothing. Writes
 * (insert, update, delete, purge) hold the inherited lock, while reads don't, and dates pass
 * through the inherited sdf formatter in both directions. Errors are logged and turned into -1,
 * false, an empty or partial list, or null instead of being thrown.
 */
package com.fenvilix.features.core.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.features.core.database.Schema;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.database.base.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao extends BaseDao {

    public DeviceDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    public static final String TABLE_NAME = "DEVICE_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TAG_CODE = "TAG_CODE";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DATA = "DATA";
    public static final String COLUMN_LAST_SEEN = "LAST_SEEN";

    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
    COLUMN_ID + " integer primary key autoincrement, " +
    COLUMN_TAG_CODE + " text null," +
    COLUMN_NAME + " text null," +
    COLUMN_DATA + " text null," +
    COLUMN_LAST_SEEN + " datetime null);";

    @Override
    public void createTable(SQLiteDatabase db) {

        Log.d("Device_schema", "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(Device device) {
        long id = -1;
        // A null or empty tag code returns -1 without touching the database.
        if (TextUtils.isEmpty(device.tagCode)) return id;
        synchronized (lock) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_TAG_CODE, device.tagCode);
                cv.put(COLUMN_NAME, device.name);
                cv.put(COLUMN_DATA, device.data);
                // A null lastSeen leaves the column out, so the row gets NULL and sorts after
                // dated rows in getDevices.
                if (device.lastSeen != null) cv.put(COLUMN_LAST_SEEN, sdf.format(device.lastSeen));

                // SQLiteDatabase.insert returns the new row id, or -1 on failure; either value is
                // written back into device.id.
                id = schema.getWritableDatabase().insert(TABLE_NAME, null, cv);
                device.id = id;
            } catch (Exception ex) {
                Log.e("multiDevice.DeviceDAO",ex.toString());
            }
        }
        return id;
    }

    public boolean update(Device device)
    {
        synchronized (lock) {
            try {
                ContentValues cv = new ContentValues();

                cv.put(COLUMN_TAG_CODE, device.tagCode);
                cv.put(COLUMN_NAME, device.name);
                cv.put(COLUMN_DATA, device.data);
                cv.put(COLUMN_LAST_SEEN, sdf.format(device.lastSeen));
                // Matches the row by device.id and rewrites all four data columns; the result is
                // true only when at least one row changed.
                long i = schema.getWritableDatabase().update(TABLE_NAME,cv,COLUMN_ID + "= ?",new String[] { device.id+"" });
                return i > 0;
            } catch (Exception ex) {
                Log.e("multiDevice.DeviceDAO",ex.toString());
            }
        }
        return false;
    }


    public boolean delete(long id)
    {
        synchronized (lock) {
            try {
                // Returns true whenever the statement doesn't throw, even if no row had that id.
                schema.getWritableDatabase().delete(TABLE_NAME,COLUMN_ID + "=" + id, null);
                return true;
            } catch (Exception ex) {
                Log.e("multiDevice.DeviceDAO",ex.toString());
            }
        }
        return false;
    }

    public boolean purge()
    {
        synchronized (lock) {
            try {
                // ID>=0 matches every autoincrement id, which empties the table while keeping it
                // in place.
                schema.getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + ">=0", null);
                return true;
            } catch (Exception ex) {
                Log.e("multiDevice.DeviceDAO",ex.toString());
                return false;
            }
        }
    }


    public List<Device> getDevices(int number)
    {
        // The cursor is closed in finally on every path, including when the query itself throws
        // and c stays null.
        Cursor c = null;
        List<Device> l = new ArrayList<>();
        try {
            // A positive number adds a LIMIT; for example, getDevices(5) yields the five rows with
            // the latest LAST_SEEN. Zero or a negative number returns all rows. In descending
            // order SQLite puts rows with NULL LAST_SEEN last.
            c = schema.getReadableDatabase().rawQuery(number>0 ? "select " + COLUMN_ID + "," + COLUMN_TAG_CODE + "," + COLUMN_NAME + "," + COLUMN_DATA + "," + COLUMN_LAST_SEEN + " from " + TABLE_NAME
                    + " order by " + COLUMN_LAST_SEEN + " desc limit " + number :
                    "select " + COLUMN_ID + "," + COLUMN_TAG_CODE + "," + COLUMN_NAME + "," + COLUMN_DATA + "," + COLUMN_LAST_SEEN + " from " + TABLE_NAME
                            + " order by " + COLUMN_LAST_SEEN + " desc", null);

            // A parse failure in any row jumps to the catch, so the returned list holds only the
            // rows read before it.
            for(int i=0;i<c.getCount();i++) {
                c.moveToPosition(i);
                Device product = new Device();
                product.id = c.getLong(0);
                product.tagCode = c.getString(1);
                product.name = c.getString(2);
                product.data = c.getString(3);
                // A NULL LAST_SEEN leaves lastSeen null.
                if (!c.isNull(4)) product.lastSeen = sdf.parse(c.getString(4));
                l.add(product);
            }

        } catch (Exception ex) {
            Log.e("multiDevice.DeviceDAO",ex.toString());
        } finally {
            if (c != null) c.close();
        }
        return l;
    }

    public Device getDevice(String tagCode){
        Cursor c = null;
        try {
            c = schema.getReadableDatabase().rawQuery(
                    "select " + COLUMN_ID + "," + COLUMN_TAG_CODE + "," + COLUMN_NAME + "," + COLUMN_DATA + "," + COLUMN_LAST_SEEN
                            + " from " + TABLE_NAME
                            + " where " + COLUMN_TAG_CODE +" = ?",new String[] { tagCode });

            Device device = null;
            // Only the first row with the tag code is read; with no match the result is null.
            if (c.moveToFirst()) {
                device = new Device();
                device.id = c.getLong(0);
                device.tagCode = c.getString(1);
                device.name = c.getString(2);
                device.data = c.getString(3);
                // A NULL LAST_SEEN leaves lastSeen null.
                if (!c.isNull(4)) device.lastSeen = sdf.parse(c.getString(4));
            }
            // A date that fails to parse sends control to the catch, so the device is dropped and
            // null is returned.
            return device;
        } catch (Exception ex) {
            Log.e("multiDevice.DeviceDAO",ex.toString());
        } finally {
            if (c != null) c.close();
        }
        return null;
    }
}
