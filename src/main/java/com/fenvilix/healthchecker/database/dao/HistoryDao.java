/*
 * Keeps a short log of typed text entries with timestamps. addHistory stamps an entry with the
 * current time and writes it through insert, then calls delete so that only the newest
 * RECORDS_TO_KEEP rows by timestamp remain. getItems reads the rows back newest first. Timestamps
 * are stored as sdf-formatted text, so all ordering follows that text.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.History;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryDao extends BaseDao {
	public static final String TAG = "HistoryDao";
	public static final int RECORDS_TO_KEEP = 7;

	public static final String TABLE_NAME = "HISTORY_TABLE";
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_TIMESTAMP = "TIMESTAMP";
	public static final String COLUMN_DATA = "DATA";
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
		COLUMN_ID + " integer primary key autoincrement, " +
		COLUMN_TYPE +" text not null," +
		COLUMN_TIMESTAMP +" datetime not null," +
		COLUMN_DATA +" text not null" +
	");";
	
	public HistoryDao(Context context) {
		super(context, Schema.getInstance(context), TABLE_NAME);
	}

	/********************************************************************/
	@Override
	public void createTable(SQLiteDatabase db) {
		 Log.d("Diagnostics_schema", "Creating " + TABLE_NAME + " table");
		 db.execSQL(CREATE_TABLE);
	}
	
	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	
	/********************************************************************/
	
	
	/**
	 *	Insert the history record into the database 
	 */
	public long insert(History history) {
		long id = -1;
		
		try {
			ContentValues values = new ContentValues();	
			values.put(COLUMN_TYPE, history.type.toString());
			values.put(COLUMN_TIMESTAMP, this.sdf.format(history.timeStamp));
			values.put(COLUMN_DATA, history.data);
		
			history.id = id = this.schema.getWritableDatabase().insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
		
		return id;
	}

	
	/**
	 *	Delete all but the most recent requested number of records
	 */
	public int delete(int numRecordsToKeep) {
		int rows = 0;
		Cursor c = null;

		try {
			SQLiteDatabase db = this.schema.getWritableDatabase();

			// Find the total count
			String query = "select count(*) from " + TABLE_NAME;
			// Counts every row of any type, so trimming applies across all types, not per type.
			c = db.rawQuery(query, null);
			c.moveToFirst();
			int totalRows = c.getInt(0);
			c.close();
			// The cursor is set to null after closing so the finally block does not close it a
			// second time.
			c = null;

			// Ensure there are more rows then the desired count
			int deleteRows = totalRows - numRecordsToKeep;
			if (deleteRows > 0) {
				// The subquery sorts by timestamp ascending and limits the result to deleteRows,
				// which picks the oldest IDs.
				String whereClause = COLUMN_ID + " in (select " + COLUMN_ID + " from " + TABLE_NAME +
					" order by " + COLUMN_TIMESTAMP + " limit ?)";
				rows = db.delete(TABLE_NAME, whereClause, new String[]{ ""+deleteRows });
			}

		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return rows;
	}


	/**
	 * Retrieve all items.
	 */
	public List<History> getItems(int numItemsRequested) {
		List<History> items = null;
		Cursor c = null;
		
		try {
			items = new ArrayList<History>();
			String query;
			// A count of 0 or less returns every row.
			if (numItemsRequested > 0) {
				query = "select "+COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_TIMESTAMP + "," + COLUMN_DATA + " from " + TABLE_NAME +
					" order by " + COLUMN_TIMESTAMP + " desc limit " + numItemsRequested;
			} else {
				query = "select "+COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_TIMESTAMP + "," + COLUMN_DATA + " from " + TABLE_NAME +
				" order by " + COLUMN_TIMESTAMP + " desc";
			}
	
			c =  this.schema.getReadableDatabase().rawQuery(query, null);
		
			for (int i=0; i< c.getCount(); i++) {
				c.moveToPosition(i);

				// The type is rebuilt from the column text with valueOf; an unknown name throws,
				// and the whole result becomes null.
				History.Type type = History.Type.valueOf(c.getString(1));
				History history = new History(type);
				history.id = c.getLong(0);
				history.timeStamp = this.sdf.parse(c.getString(2));
				history.data = c.getString(3);
				
				items.add(history);
			}
			
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			items = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return items;
	}

	
	public long addHistory(History.Type type, String data) {
		History history = new History(type);
		history.data = data;
		history.timeStamp = new Date();

		// insert returns -1 when it fails, but the trim below still runs.
		long id = insert(history);

		// Clean up old records
		delete(RECORDS_TO_KEEP);

		return id;
	}
}
