/*
 * Stores timed events in SQLite, one row per event holding its type, state, start, optional end
 * and duration. addReading takes new readings: it fetches the newest row of the same type through
 * getLatest, which uses getItems, then either closes that open row via update or adds a row via
 * insert. delete and createStats select rows by comparing sdf-formatted start times with a
 * cut-off, so stored values and arguments must share that format.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.Event;
import com.fenvilix.healthchecker.stats.dto.EventStats;
import com.fenvilix.healthchecker.utils.MeasurementUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventDao extends BaseDao {
	public static final String TAG = "EventDao";
	/**
	 * addReading treats a start reading within 60,000 ms of the open event's start as a duplicate.
	 */
	public static final int UNIQUE_RESOLUTION_MILLISECONDS = 1000 * 60; // one minute
	public static final int UNIQUE_RESOLUTION_MINS = 60; 

	public static final String TABLE_NAME = "EVENT_TABLE";
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_TYPE = "TYPE";
	public static final String COLUMN_STATE = "STATE";
	public static final String COLUMN_START_TIME = "START_TIME";
	public static final String COLUMN_END_TIME = "END_TIME";
	public static final String COLUMN_DURATION = "DURATION";
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
		COLUMN_ID + " integer primary key autoincrement, " +
		COLUMN_TYPE +" text not null," +
		COLUMN_STATE +" text not null," +
		COLUMN_START_TIME +" datetime not null," +
		COLUMN_END_TIME +" datetime," +
		COLUMN_DURATION +" int" +
	");";
	
	public EventDao(Context context) {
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
	 *	Insert the event into the database 
	 */
	public long insert(Event event) {
		// Stays -1 if building the values throws; SQLiteDatabase.insert also returns -1 on its own
		// failure, and the result is copied into event.id.
		long id = -1;
		
		try {
			ContentValues values = new ContentValues();	
			values.put(COLUMN_TYPE, event.type.toString());
			values.put(COLUMN_STATE, event.state.toString());
			values.put(COLUMN_START_TIME, this.sdf.format(event.startTime));
			// Leaving END_TIME null marks the event as open, which addReading checks through
			// getLatest.
			if (event.endTime != null)
				values.put(COLUMN_END_TIME, this.sdf.format(event.endTime));
			values.put(COLUMN_DURATION, event.duration);
		
			event.id = id = this.schema.getWritableDatabase().insert(TABLE_NAME, null, values);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
		
		return id;
	}
	
	/** 
	 *	Update the event in the database 
	 */
	public boolean update(Event event) {
		boolean updated = false;		
		
		try {
			ContentValues values = new ContentValues();	
			values.put(COLUMN_TYPE, event.type.toString());
			values.put(COLUMN_STATE, event.state.toString());
			values.put(COLUMN_START_TIME, this.sdf.format(event.startTime));
			// With a null endTime the column is omitted, so an end time already stored is kept,
			// not cleared; rows are matched by event.id only.
			if (event.endTime != null)
				values.put(COLUMN_END_TIME, this.sdf.format(event.endTime));
			values.put(COLUMN_DURATION, event.duration);

			long rows = this.schema.getWritableDatabase().update(TABLE_NAME,values, COLUMN_ID + "= ?",new String[]{""+event.id});
			if (rows > 0)
				updated=true;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
		
		return updated;
	}
	
	
	/**
	 *	Delete the events that started on or before the given time
	 */
	public int delete(Date endTime) {
		int rows = 0;

		try {
			// The cut-off is inclusive and also removes events that are still open; 0 is returned
			// when the delete throws.
			rows = this.schema.getWritableDatabase().delete(TABLE_NAME, COLUMN_START_TIME + "<= ?", new String[] { this.sdf.format(endTime) });
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}

		return rows;
	}
	
	/**
	 * Retrieve all items.
	 */
	public List<Event> getItems(Event.Type type, int numItemsRequested) {
		List<Event> items = null;
		Cursor c = null;
		
		try {
			items = new ArrayList<Event>();
			String query;
			// A count of 0 or less drops the limit and returns every row of the type, newest start
			// first.
			if (numItemsRequested > 0) {
				query = "select "+COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_STATE + "," + COLUMN_START_TIME + "," + COLUMN_END_TIME + "," + COLUMN_DURATION + " from " + TABLE_NAME +
					" where upper(" + COLUMN_TYPE + ") = ? order by " + COLUMN_START_TIME + " desc limit " + numItemsRequested;
			} else {
				query = "select "+COLUMN_ID + "," + COLUMN_TYPE + "," + COLUMN_STATE + "," + COLUMN_START_TIME + "," + COLUMN_END_TIME + "," + COLUMN_DURATION + " from " + TABLE_NAME +
				" where upper(" + COLUMN_TYPE + ") = ? order by " + COLUMN_START_TIME + " desc";
			}
	
			// Only the stored TYPE is upper-cased; the argument is bound unchanged, so rows match
			// only when type.toString() is itself upper case.
			c =  this.schema.getReadableDatabase().rawQuery(query, new String[] { ""+type.toString() });
		
			for (int i=0; i< c.getCount(); i++) {
				c.moveToPosition(i);
		
				Event item = new Event(type);
				item.id = c.getLong(0);
				// A state name that is not in Event.State, or an unparsable date, throws and makes
				// the whole result null rather than an empty list.
				item.state = Event.State.valueOf(c.getString(2));
				item.startTime = this.sdf.parse(c.getString(3));
				String endTime = c.getString(4);
				if (endTime != null)
					item.endTime = this.sdf.parse(endTime);
				item.duration = c.getInt(5);
				
				items.add(item);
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
	
	
	/**
	 * Returns the newest event of the type by start time, or null both when none exist and when
	 * the read fails.
	 */
	public Event getLatest(Event.Type type) {
		Event item = null;
		
		List<Event> items = getItems(type, 1);
		if (items != null && items.size()!=0) {
			item = items.get(0);
		}
		
		return item;
	}
	
	
	//-----------------------------------------------------------------------------
	/**
	 *  Add the reading into the database.
	 */
	synchronized public boolean addReading(Event event) {
		// synchronized keeps the latest-row lookup and the write that depends on it together
		// across calls on this instance.
		boolean success = true;

		Event lastItem = getLatest(event.type);

		// If this is an end of the event
		if (event.endTime != null) {
			// If there is no start then there is nothing to add this end to
			if (lastItem == null) {
				success = false;
			} else {
				// An end reading is never inserted itself; if the latest event is already closed,
				// the end is dropped and the method still returns true.
				if (lastItem.endTime == null) {
					// Update the end time in which will update the duration effectively ending the previous event.
					lastItem.endTime = event.endTime;
					lastItem.duration = MeasurementUtils.calcDuration(lastItem.startTime, lastItem.endTime);
					update(lastItem);
				}
			}

			// If the last reading is within the unique resolution then don't insert
		} else if (lastItem!=null && lastItem.endTime == null && event.startTime.getTime() <= (lastItem.startTime.getTime() + UNIQUE_RESOLUTION_MILLISECONDS)) {
			// Example: the open event started at 10:00:00; a start at 10:00:45 or 10:01:00 falls
			// within 60,000 ms and is rejected, while one at 10:01:01 is inserted. When the latest
			// event is closed, this check is skipped.
			success = false;

		} else {
			// The result of insert is not checked, so true is returned even if no row was written.
			insert(event);
		}

		return success;
	}
	
	
	//------------------------------------------------------------------------
	/**
	 * Aggregate event counts and durations per type and state up to the given time.
	 */
	public HashMap<String,EventStats> createStats(Date endTime) {
		HashMap<String,EventStats> stats = null;
		Cursor c = null;
		
		try {
			stats = new HashMap<String,EventStats>();
			
			// Rows are grouped by TYPE and STATE joined with '-', and these become the map keys;
			// events starting at or before endTime count, open ones included.
			String query = "select "+ COLUMN_TYPE+"||'-'||"+COLUMN_STATE+", count(*), sum(" + COLUMN_DURATION + "), min(" + COLUMN_DURATION + "), max(" + COLUMN_DURATION + "), avg(" + COLUMN_DURATION + ") from " + TABLE_NAME +
					" where " + COLUMN_START_TIME + " <= ? group by 1";
		
			c =  this.schema.getReadableDatabase().rawQuery(query, new String[] { this.sdf.format(endTime) });
			
			for (int i=0; i< c.getCount(); i++) {
				c.moveToPosition(i);
		
				EventStats item = new EventStats();
				item.count = c.getInt(1);
				item.total = c.getInt(2);
				item.min = c.getInt(3);
				item.max = c.getInt(4);
				// All aggregates are read with getInt, so the average comes back as a whole
				// number.
				item.avg = c.getInt(5);
								
				stats.put(c.getString(0), item);
			}
			
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
			// null marks a failed query; no matching rows give an empty map.
			stats = null;
		} finally {
			if (c!= null)
				c.close();
		}
		
		return stats;
	}
}
