/*
 * Persists login records (email, key, secret, expiry, a signed-in flag and a creation time) in one
 * SQLite table and answers which login is currently signed in. Writes hold the inherited lock;
 * reads don't. Failures are swallowed silently and reported only as -1, false or null. Expiry and
 * creation dates pass through the inherited sdf formatter in both directions.
 */
package com.fenvilix.features.core.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.features.core.database.Schema;
import com.fenvilix.features.core.database.model.Login;
import com.fenvilix.framework.database.base.BaseDao;

public class LoginDao extends BaseDao {

    public LoginDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    public static final String TABLE_NAME = "LOGIN_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_EMAIL = "EMAIL";
    public static final String COLUMN_KEY = "KEY";
    public static final String COLUMN_SECRET = "SECRET";
    public static final String COLUMN_EXPIRY = "EXPIRY";
    public static final String COLUMN_SIGNED_IN = "SIGNED_IN";
    public static final String COLUMN_CREATED = "CREATED";

    /**
     * CREATED defaults to CURRENT_TIMESTAMP, so a row inserted without a datetime still gets a
     * creation time from SQLite.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
    COLUMN_ID + " integer primary key autoincrement, " +
    COLUMN_EMAIL + " text null," +
    COLUMN_KEY + " text null," +
    COLUMN_SECRET + " text null," +
    COLUMN_EXPIRY + " datetime null," +
    COLUMN_SIGNED_IN + " tinyint," +
    COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP);";

    @Override
    public void createTable(SQLiteDatabase db) {

        Log.d("Device_schema", "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insert(Login login) {
        long result = -1;
        synchronized (lock) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_EMAIL, login.email);
                contentValues.put(COLUMN_KEY, login.key);
                contentValues.put(COLUMN_SECRET, login.secret);

                // A null expiry leaves EXPIRY NULL, which getLogin and getSignedIn read back as a
                // null expiry.
                if (login.expiry != null) contentValues.put(COLUMN_EXPIRY, sdf.format(login.expiry));

                // The readers treat only a stored 1 as signed in.
                contentValues.put(COLUMN_SIGNED_IN, login.signedIn);

                // Only a non-null datetime overrides the column default.
                if (login.datetime != null) {
                    contentValues.put(COLUMN_CREATED, sdf.format(login.datetime));
                }
                result = schema.getWritableDatabase().insert(TABLE_NAME, null, contentValues);

                // Copied back even when insert returns -1; an exception before this line leaves
                // login.id untouched.
                login.id = result;
            } catch (Exception ex) {

            }
        }
        // A result of -1 means nothing was stored, either from insert's own failure value or from
        // an exception before it.
        return result;

    }

    public boolean update(Login login) {
        synchronized (lock) {
            try {
                ContentValues cv = new ContentValues();

                cv.put(COLUMN_EMAIL, login.email);
                cv.put(COLUMN_KEY, login.key);
                cv.put(COLUMN_SECRET, login.secret);
                cv.put(COLUMN_SIGNED_IN, login.signedIn);

                // A null expiry leaves the stored EXPIRY as it was instead of clearing it, and
                // CREATED is never rewritten here.
                if (login.expiry != null) cv.put(COLUMN_EXPIRY, sdf.format(login.expiry));
                long i = schema.getWritableDatabase()
                        .update(TABLE_NAME, cv, COLUMN_ID + "= ?", new String[]{login.id + ""});
                // True only when a row with login.id existed and was changed; any exception gives
                // false.
                return i > 0;
            } catch (Exception ignored) {

            }
        }
        return false;
    }

    public boolean delete(long id) {
        synchronized (lock) {
            try {
                // Returns true whenever the statement runs, whether or not a row had that id.
                schema.getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + "=" + id, null);
                return true;
            } catch (Exception ignored) {

            }
        }
        return false;
    }

    public Login getLogin(String email) {
        Cursor c = null;
        try {
            c = schema.getReadableDatabase().rawQuery(
                    "select " + COLUMN_ID + "," + COLUMN_EMAIL + "," + COLUMN_KEY + "," + COLUMN_SECRET + "," + COLUMN_EXPIRY + "," + COLUMN_SIGNED_IN + "," + COLUMN_CREATED
                            + " from " + TABLE_NAME
                            + " where " + COLUMN_EMAIL + " = ?", new String[]{email});

            Login login = null;
            // Only the first row with the email is used; no match returns null.
            if (c.moveToFirst()) {
                login = new Login();
                login.id = c.getLong(0);
                login.email = c.getString(1);
                login.key = c.getString(2);
                login.secret = c.getString(3);
                String expiry = c.getString(4);
                if (!TextUtils.isEmpty(expiry)) {
                    // An expiry that fails to parse throws to the outer catch, so the whole login
                    // is lost and null is returned.
                    login.expiry = sdf.parse(expiry);
                }
                login.signedIn = c.getInt(5) == 1;
                String created = c.getString(6);
                if (!TextUtils.isEmpty(created)) {
                    // A creation time that fails to parse is caught here and only leaves datetime
                    // null, keeping the rest of the login.
                    try { login.datetime = sdf.parse(created); } catch (Exception ignored) { }
                }
            }
            return login;
        } catch (Exception ignored) {

        } finally {
            // The cursor is closed on every path; a query that throws leaves c null, and the
            // method returns null.
            if (c != null) c.close();
        }
        return null;
    }

    public Login getSignedIn(){
        Cursor c = null;
        try {
            // Binds the flag as the string "1". The query has no ORDER BY, so when several rows
            // are flagged, which one comes first isn't fixed.
            c = schema.getReadableDatabase().rawQuery(
                    "select " + COLUMN_ID + "," + COLUMN_EMAIL + "," + COLUMN_KEY + "," + COLUMN_SECRET + "," + COLUMN_EXPIRY + "," + COLUMN_SIGNED_IN + "," + COLUMN_CREATED
                            + " from " + TABLE_NAME
                            + " where " + COLUMN_SIGNED_IN + " = ?", new String[]{"1"});

            Login login = null;
            if (c.moveToFirst()) {
                login = new Login();
                login.id = c.getLong(0);
                login.email = c.getString(1);
                login.key = c.getString(2);
                login.secret = c.getString(3);
                String expiry = c.getString(4);
                if (!TextUtils.isEmpty(expiry)) {
                    login.expiry = sdf.parse(expiry);
                }
                login.signedIn = c.getInt(5) == 1;
                String created = c.getString(6);
                if (!TextUtils.isEmpty(created)) {
                    try { login.datetime = sdf.parse(created); } catch (Exception ignored) { }
                }
            }
            return login;
        } catch (Exception ignored) {

        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    public boolean clearSignedIn() {
        synchronized (lock) {
            try {
                // Unflags every row, after which getSignedIn returns null until a login is written
                // with signedIn true.
                schema.getWritableDatabase().execSQL("update "+TABLE_NAME+" set "+COLUMN_SIGNED_IN+" = 0");
                return true;
            } catch (Exception ignored) {

            }
        }
        return false;
    }
}
