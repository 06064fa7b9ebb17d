/*
 * Records snapshots of a process count and a memory figure, each with a timestamp, and summarises
 * them. insert, update and getItems move single readings between ProcessReading objects and rows.
 * delete prunes readings at or before a cut-off, and createStats computes the minimum, maximum and
 * average of both figures over readings up to a given time. Timestamps are stored as text from the
 * inherited sdf formatter, and all comparisons and ordering rely on that text.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.ProcessReading;
import com.fenvilix.healthchecker.stats.dto.ProcessStats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProcessDao extends BaseDao {
	public static final String TAG = "ProcessDao";

	public static final String TABLE_NAME = "PROCESS_TABLE";
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TIMESTAMP = "TIMESTAMP";
	public static final String COLUMN_PROCESS_COUNT = "PROCESS_COUNT";
	public static final String COLUMN_MEMORY = "MEMORY";
	/**
	 * Both measurement columns are nullable, which createStats handles with isNull checks.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
		COLUMN_ID + " integer primary key autoincrement, " +
		COLUMN_TIMESTAMP +" datetime not null," +
		COLUMN_PROCESS_COUNT +" int null," +		
		COLUMN_MEMORY +" long null" +
	");";
	
	public ProcessDao(Context context) {
		super(context, Schema.getInstance(context), TABLE_NAME);
	}

	
	/********************************************************************/
	@Override
	public void createTable(SQLiteDatabase db) {
		 Log.d("Diagnostics_schema", "Creating " + TABLE_NAME + " table");
		 db.execSQL(CREATE_TABLE);
	}
	
	@Override
	public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/********************************************************************/
	
	
	/** 
	 *	Insert the Process Reading into the database 
	 */
	public long insert(ProcessReading reading) {
		// Stays -1 if building the values or the insert throws; the result is also stored in
		// reading.id.
		long id = -1;
		
		try {
			ContentValues values = new ContentValues();	
			values.put(COLUMN_TIMESTAMP, this.sdf.format(reading.timeStamp));
			values.put(COLUMN_PROCESS_COUNT, reading.processCount);
			values.put(COLUMN_MEMORY, reading.memory);
		
			reading.id = id = this.schema.getWritableDatabase().insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
		
		return id;
	}
	
	/** 
	 *	Update the ProcessReading into the database 
	 */
	public boolean update(ProcessReading reading) {
		boolean updated = false;		
		
		try {					
			ContentValues values = new ContentValues();	
			values.put(COLUMN_TIMESTAMP, this.sdf.format(reading.timeStamp));
			values.put(COLUMN_PROCESS_COUNT, reading.processCount);
			values.put(COLUMN_MEMORY, reading.memory);

			// Rewrites all columns of the row whose ID equals reading.id; the method returns true
			// only if such a row existed.
			long rows = this.schema.getWritableDatabase().update(TABLE_NAME,values, COLUMN_ID + "= ?",new String[]{""+reading.id});
			if (rows > 0)
				updated=true;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
		
		return updated;
	}
	
	
	/**
	 *	Delete the reading based on the timeStamp 
	 */
	public int delete(Date timeStamp) {
		int rows = 0;

		try {
			// The cut-off is inclusive on the formatted text, so a reading stamped exactly at
			// timeStamp is removed too; 0 is returned on failure.
			rows = this.schema.getWritableDatabase().delete(TABLE_NAME, COLUMN_TIMESTAMP + "<= ?", new String[] { this.sdf.format(timeStamp) });
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}

		return rows;
	}
	
	/**
	 * Retrieve all process readings.
	 */
	public List<ProcessReading> getItems(int numItemsRequested) {
		List<ProcessReading> items = null;
		Cursor c = null;
		
		try {
			items = new ArrayList<ProcessReading>();
			String query;
			// A count of 0 or less returns every reading, newest first.
			if (numItemsRequested > 0) {
				query = "select "+COLUMN_ID + "," + COLUMN_TIMESTAMP + "," + COLUMN_PROCESS_COUNT + "," + COLUMN_MEMORY + " from " + TABLE_NAME +
					" order by " + COLUMN_TIMESTAMP + " desc limit " + numItemsRequested;
			} else {
				query = "select "+COLUMN_ID + "," + COLUMN_TIMESTAMP + "," + COLUMN_PROCESS_COUNT + "," + COLUMN_MEMORY + " from " + TABLE_NAME +
				" order by " + COLUMN_TIMESTAMP + " desc";
			}
	
			c =  this.schema.getReadableDatabase().rawQuery(query, null);
		
			for (int i=0; i< c.getCount(); i++) {
				c.moveToPosition(i);
		
				ProcessReading item = new ProcessReading();
				item.id = c.getLong(0);
				item.timeStamp = this.sdf.parse(c.getString(1));
				item.processCount = c.getInt(2);
				item.memory = c.getLong(3);

				items.add(item);
			}
			
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			// null means the read failed, while an empty list means there were no readings.
			items = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return items;
	}
	
	
	
	//------------------------------------------------------------------------
	/**
	 * createStats
	 *   Min, max and average process count and memory of readings up to the given time.
	 */
	public ProcessStats createStats(Date timeStamp) {
		ProcessStats stats = null;
		Cursor c = null;
		
		try {
			SQLiteDatabase db = this.schema.getReadableDatabase();
			
			stats = new ProcessStats();
			
			// There is no group by, so SQLite returns exactly one row even when nothing matches;
			// over zero rows, each aggregate is NULL.
			String query = "select  min("+COLUMN_PROCESS_COUNT + "), max(" + COLUMN_PROCESS_COUNT + "), avg(" + COLUMN_PROCESS_COUNT + "), " +
				"min(" + COLUMN_MEMORY + "), max(" + COLUMN_MEMORY + "), avg(" + COLUMN_MEMORY + ") " +
				"from " + TABLE_NAME + " where " + COLUMN_TIMESTAMP + " <= ?";
		
			// The cut-off is bound as a formatted string and compared with <=, so it is inclusive.
			c =  db.rawQuery(query, new String[] { this.sdf.format(timeStamp) });
			
			// Should only have 1 item in cursor
			if (c.getCount() > 0) {
				c.moveToPosition(0);
		
				// Each field is set only for a non-null aggregate, so with no readings before the
				// cut-off the ProcessStats keeps its initial values.
				if (!c.isNull(0))
					stats.minProcesses = c.getInt(0);
				if (!c.isNull(1))
					stats.maxProcesses = c.getInt(1);
				// The averages are read with getInt and getLong, so they come back as whole
				// numbers.
				if (!c.isNull(2))
					stats.avgProcesses = c.getInt(2);
				if (!c.isNull(3))
					stats.minMemory = c.getLong(3);
				if (!c.isNull(4))
					stats.maxMemory = c.getLong(4);
				if (!c.isNull(5))
					stats.avgMemory = c.getLong(5);
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			// Any exception discards values already filled in and returns null.
			stats = null;
		} finally {
			if (c!= null)
				c.close();
		}
		
		return stats;
	}
}
