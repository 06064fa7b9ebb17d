/*
 * Stores engagement messages in one SQLite table. Each message is kept as JSON, alongside separate
 * server id, type, expiry and creation columns. Writes and the list queries hold the shared lock
 * inherited from BaseDao, so they run one at a time within this DAO, while getMessage and
 * messageByServerId read without it. Readers rebuild a Message from the JSON column, then
 * overwrite its id, type and server id with the column values, so the columns take precedence over
 * the JSON. Lists come newest first by creation time, and failures come back as -1, false or null
 * rather than as exceptions.
 */
package com.fenvilix.features.engagement.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.features.engagement.database.Schema;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends BaseDao {

    public static final String TABLE_NAME = "MESSAGE_TABLE";
    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_SERVER_ID = "SERVER_ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_MESSAGE = "MESSAGE";
    public static final String COLUMN_CREATED = "CREATED";
    public static final String COLUMN_EXPIRY = "EXPIRY";

    /**
     * CREATED defaults to the insert time when no value is supplied. SQLite assigns ID, which
     * becomes the message id used elsewhere, including as the notification id.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
        '(' + COLUMN_ID + " integer primary key autoincrement, " +
        COLUMN_SERVER_ID + " text null," +
        COLUMN_TYPE + " text null," +
        COLUMN_MESSAGE + " text not null," + // json of the message.
        COLUMN_EXPIRY + " datetime null," +
        COLUMN_CREATED + " datetime DEFAULT CURRENT_TIMESTAMP);";

    public MessageDao(Context context) {
        super(context, Schema.getInstance(context), TABLE_NAME);
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Log.d("Engagement_schema", "Creating " + TABLE_NAME + " table");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each column is added only if it is absent. The upgrade therefore ignores the version
        // numbers and can run on any older table, or more than once, without adding a column
        // twice.
        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_SERVER_ID))
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SERVER_ID + " text null");

        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_EXPIRY))
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_EXPIRY + " datetime null");

        if (!DBUtils.columnExists(db, TABLE_NAME, COLUMN_TYPE))
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_TYPE + " text null");
    }

    /**
     * Returns the new row id and also writes it back to message.id. SQLite's insert yields -1 on
     * failure, and any exception also returns -1.
     */
    public long insert(Message message) {
        synchronized (lock) {
            try {
                String json = message.toJson();
                ContentValues initialValues = new ContentValues();
                initialValues.put(COLUMN_SERVER_ID, message.serverId);
                initialValues.put(COLUMN_TYPE, message.type);
                initialValues.put(COLUMN_MESSAGE, json);
                // A null expiry or datetime leaves that column out, so expiry stays null and
                // CREATED takes the current-timestamp default.
                if (message.expiry != null) initialValues.put(COLUMN_EXPIRY, sdf.format(message.expiry));
                if (message.datetime != null) initialValues.put(COLUMN_CREATED, sdf.format(message.datetime));

                SQLiteDatabase db = schema.getWritableDatabase();
                message.id = db.insert(TABLE_NAME, null, initialValues);
                return message.id;
            } catch (Exception e) {
                return -1;
            }
        }
    }

    /**
     * Finds the row by message.id and rewrites server id, type and JSON. CREATED is never changed,
     * and a null expiry keeps the stored value. Returns true only if at least one row matched.
     */
    public boolean update(Message message) {
        synchronized (lock) {
            try {
                ContentValues args = new ContentValues();
                String json = message.toJson();
                args.put(COLUMN_SERVER_ID, message.serverId);
                args.put(COLUMN_TYPE, message.type);
                args.put(COLUMN_MESSAGE, json);
                if (message.expiry != null) args.put(COLUMN_EXPIRY, sdf.format(message.expiry));

                SQLiteDatabase db = schema.getWritableDatabase();
                return (db.update(TABLE_NAME, args, COLUMN_ID + "= ?", new String[] {"" + message.id}) > 0L);
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Returns true whenever no exception is thrown, even if no row had that id.
     */
    public boolean delete(long messageId) {
        synchronized (lock) {
            try {
                SQLiteDatabase db = schema.getWritableDatabase();
                db.delete(TABLE_NAME, COLUMN_ID + "=" + messageId, null);

                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Removes every row whose type equals the argument. As with delete, true means only that no
     * exception occurred.
     */
    public boolean deleteAllByType(String type) {
        synchronized (lock) {
            try {
                schema.getReadableDatabase().delete(TABLE_NAME, COLUMN_TYPE + "=?", new String[] {String.valueOf(type)});

                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Returns the local id of the first row with that server id, or -1 when none matches or the
     * query fails. The cursor is closed on every path.
     */
    public long messageByServerId(String serverId) {
        Cursor c = null;
        long id = -1;

        try {
            SQLiteDatabase db = schema.getReadableDatabase();
            c = db.rawQuery("select " + COLUMN_ID + " from " + TABLE_NAME + " where " + COLUMN_SERVER_ID + " = ?", new String[] {String.valueOf(serverId)});

            if (c.moveToFirst())
                id = c.getLong(0);

        } catch (Exception e) {
            return id;
        } finally {
            if (c != null)
                c.close();
        }

        return id;
    }

    /**
     * Returns null both when no row has the id and when reading or parsing fails.
     */
    public Message getMessage(long id) {
        Cursor c = null;
        Message message = null;

        try {
            SQLiteDatabase db = schema.getReadableDatabase();
            c = db.rawQuery("select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_SERVER_ID + "," + COLUMN_MESSAGE + " from " + TABLE_NAME + " where " + COLUMN_ID + " = " + id, null);
            if (c.moveToFirst()) {
                message = Message.fromJson(c.getString(3));
                message.id = c.getLong(0);
                message.type = c.getString(1);
                message.serverId = c.getString(2);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null)
                c.close();
        }

        return message;
    }

    public List<Message> getMessages(int limit) {
        synchronized (lock) {
            Cursor c = null;
            List<Message> messages = null;

            try {
                messages = new ArrayList<>();

                SQLiteDatabase db = schema.getReadableDatabase();

                String sql = "select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_SERVER_ID + "," + COLUMN_MESSAGE + " from " + TABLE_NAME + " order by " + COLUMN_CREATED + " desc";

                // A limit of zero or less means all rows. For example, a limit of 5 appends limit
                // 5 to the newest-first query.
                if (limit > 0) sql += " limit " + limit;

                c = db.rawQuery(sql, null);
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);

                    Message message = Message.fromJson(c.getString(3));
                    message.id = c.getLong(0);
                    message.type = c.getString(1);
                    message.serverId = c.getString(2);
                    messages.add(message);
                }
            } catch (Exception e) {
                // Any failure, including bad JSON in a single row, discards the whole list and
                // returns null. A table with no rows gives an empty list instead.
                return null;
            } finally {
                if (c != null)
                    c.close();
            }

            return messages;
        }
    }

    /**
     * Works like getMessages but keeps only one type, passed as a bound argument.
     */
    public List<Message> getMessagesByType(String type, int limit) {
        synchronized (lock) {
            Cursor c = null;
            List<Message> messages = null;

            try {
                messages = new ArrayList<>();

                SQLiteDatabase db = schema.getReadableDatabase();

                String sql =  "select " + COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_SERVER_ID + "," + COLUMN_MESSAGE + " from " + TABLE_NAME +
                    " where " + COLUMN_TYPE + " = ? order by " + COLUMN_CREATED + " desc";

                if (limit > 0) sql += " limit " + limit;

                c = db.rawQuery(sql, new String[] {String.valueOf(type)});
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToPosition(i);

                    Message message = Message.fromJson(c.getString(3));
                    message.id = c.getLong(0);
                    message.type = c.getString(1);
                    message.serverId = c.getString(2);
                    messages.add(message);
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (c != null)
                    c.close();
            }

            return messages;
        }
    }

    /**
     * Fetches a single row through a new DAO built on the application context. Returns the newest
     * message, or null when there are none or the query failed.
     */
    public synchronized Message getLatestMessage() {
        MessageDao messageDao = new MessageDao(getApplicationContext());
        List<Message> messages = messageDao.getMessages(1);

        if (messages != null && messages.size() > 0)
            return messages.get(0);

        return null;
    }
}
