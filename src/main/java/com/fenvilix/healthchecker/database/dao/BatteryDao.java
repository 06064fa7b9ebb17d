/*
 * Stores battery readings in BATTERY_TABLE, where each row is a segment that starts at one reading
 * and is closed when the next reading arrives. addReading drives this: it loads the newest row
 * through getLatest and getItems, fills in its end time, duration, end level and voltage, and
 * level change, writes it back with update, then inserts the new reading under a group id that
 * changes when the type changes. createStats reads the rows back as aggregates for a BatteryStats.
 * The database methods log exceptions and return -1, false, 0 or null instead of throwing.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.Battery;
import com.fenvilix.healthchecker.stats.dto.BatteryStats;
import com.fenvilix.healthchecker.utils.MeasurementUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatteryDao extends BaseDao
{
	public static final String TAG = "BatteryDao";
    public static final String TABLE_NAME = "BATTERY_TABLE";
	public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_EVENT = "EVENT";
    public static final String COLUMN_GROUP_ID = "GROUP_ID";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_DURATION = "DURATION";
    public static final String COLUMN_LEVEL_START  = "LEVEL_START";
    public static final String COLUMN_LEVEL_END  = "LEVEL_END";
    public static final String COLUMN_LEVEL_DELTA  = "LEVEL_DELTA";
    public static final String COLUMN_VOLTAGE_START  = "VOLTAGE_START";
    public static final String COLUMN_VOLTAGE_END  = "VOLTAGE_END";
    public static final String COLUMN_DISCHARGE_RATE  = "DISCHARGE_RATE";
	/**
	 * START_TIME and END_TIME are declared datetime but hold text from the inherited sdf
	 * formatter, so the "<= ?" filters in delete and createStats compare formatted strings. In
	 * this class only update writes DISCHARGE_RATE.
	 */
	public static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ COLUMN_ID + " integer primary key autoincrement, "
					+ COLUMN_TYPE + " text not null,"
                    + COLUMN_EVENT + " text not null,"
                    + COLUMN_GROUP_ID + " int,"
					+ COLUMN_START_TIME + " datetime not null,"
					+ COLUMN_END_TIME + " datetime,"
                    + COLUMN_DURATION + " int ,"
					+ COLUMN_LEVEL_START + " int ,"
                    + COLUMN_LEVEL_END + " int ,"
                    + COLUMN_LEVEL_DELTA + " int ,"
                    + COLUMN_VOLTAGE_START + " int ,"
                    + COLUMN_VOLTAGE_END + " int ,"
                    + COLUMN_DISCHARGE_RATE + " double "
                    + ");";

	public BatteryDao(Context context) {
		super(context, Schema.getInstance(context), TABLE_NAME);
	}
	
    @Override
    public void createTable(SQLiteDatabase database) 
    {
        Log.d("Diagnostics_schema", "Creating " + TABLE_NAME + " table");
        database.execSQL(CREATE_TABLE);
    }

	@Override
	public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
	}

	/**
	 * Adds a row from item, stores the generated id in item.id and returns it, or -1 if an
	 * exception occurs. END_TIME stays NULL when endTime is null. DISCHARGE_RATE is not set here,
	 * so a new row has no rate until addReading closes it through update.
	 */
	public long insert(Battery item) 
	{
		long id = -1;
		
		try
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_TYPE, item.type.toString());
			values.put(COLUMN_EVENT, item.event.toString());
            values.put(COLUMN_GROUP_ID, item.groupId);
			values.put(COLUMN_START_TIME, sdf.format(item.startTime));
			if (item.endTime != null)
			{
				values.put(COLUMN_END_TIME, sdf.format(item.endTime));
			}
            values.put(COLUMN_DURATION, item.duration);
            values.put(COLUMN_LEVEL_START, item.levelStart);
            values.put(COLUMN_LEVEL_END, item.levelEnd);
            values.put(COLUMN_LEVEL_DELTA, item.levelDelta);
            values.put(COLUMN_VOLTAGE_START, item.voltageStart);
            values.put(COLUMN_VOLTAGE_END, item.voltageEnd);
            
            SQLiteDatabase database = schema.getWritableDatabase();
			item.id = database.insert(TABLE_NAME, null, values);
			id = item.id;
		}
		catch(Exception e)
		{
			Log.d(TAG, e.getMessage(), e);
		}
		
		return id;
	}
	
	/**
	 * Rewrites the row whose ID equals item.id and returns true only when at least one row
	 * changed, so an unknown id gives false. A null endTime or dischargeRate is left out of the
	 * values, which keeps what the row already holds in those columns.
	 */
	public boolean update(Battery item) 
	{
		boolean success = false;
		
		try
		{
			ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, item.type.toString());
            values.put(COLUMN_EVENT, item.event.toString());
            values.put(COLUMN_GROUP_ID, item.groupId);
            values.put(COLUMN_START_TIME, sdf.format(item.startTime));
            if (item.endTime != null)
            {
                values.put(COLUMN_END_TIME, sdf.format(item.endTime));
            }
            if (item.dischargeRate != null)
            {
                values.put(COLUMN_DISCHARGE_RATE, item.dischargeRate);
            }
            values.put(COLUMN_DURATION, item.duration);
            values.put(COLUMN_LEVEL_START, item.levelStart);
            values.put(COLUMN_LEVEL_END, item.levelEnd);
            values.put(COLUMN_LEVEL_DELTA, item.levelDelta);
            values.put(COLUMN_VOLTAGE_START, item.voltageStart);
            values.put(COLUMN_VOLTAGE_END, item.voltageEnd);
            
            SQLiteDatabase database = schema.getWritableDatabase();
            
            long result = database.update(TABLE_NAME, values, COLUMN_ID + "= ?", 
                    new String[] { "" + item.id });
            if (result > 0L)
            {
                success = true;
            }
		}
		catch(Exception e)
		{
			Log.d(TAG, e.getMessage(), e);
		}
		
		return success;
	}	
	
    /**
     * Despite the parameter name, rows are matched on START_TIME at or before the date; returns
     * the number removed, or 0 on an exception.
     */
    public int delete(Date endingBefore) 
    {
        int count = 0;
        
        try
        {
            SQLiteDatabase database = schema.getWritableDatabase();
            
            count = database.delete(TABLE_NAME, COLUMN_START_TIME + "<= ?", 
                    new String[] { sdf.format(endingBefore) });
        }
        catch(Exception e)
        {
            Log.d(TAG, e.getMessage(), e);
        }
        
        return count;
    }
	
	/**
	 * Loads rows newest first by START_TIME, all of them when limit is zero or less. Returns an
	 * empty list for an empty table and null if the query, a date parse or an unknown TYPE or
	 * EVENT name throws. DISCHARGE_RATE is not selected, so loaded items carry no stored rate.
	 */
	public List<Battery> getItems(int limit)
	{
		List<Battery> items = null;
		Cursor cursor = null;
		
		try
		{
			items = new ArrayList<Battery>();

            String query = "select " + COLUMN_ID 
                    + "," + COLUMN_TYPE 
                    + "," + COLUMN_EVENT
                    + "," + COLUMN_GROUP_ID 
                    + "," + COLUMN_START_TIME
                    + "," + COLUMN_END_TIME
                    + "," + COLUMN_DURATION
                    + "," + COLUMN_LEVEL_START
                    + "," + COLUMN_LEVEL_END
                    + "," + COLUMN_LEVEL_DELTA
                    + "," + COLUMN_VOLTAGE_START
                    + "," + COLUMN_VOLTAGE_END
                    + " from " + TABLE_NAME;

            query += " order by " + COLUMN_START_TIME + " desc";

            if (limit > 0)
            {
                query += " limit " + limit;
            }

            SQLiteDatabase database = schema.getReadableDatabase();
			cursor = database.rawQuery(query, null);
			
	        // The cursor indices below follow the column order of the select string, so changing
	        // that string means shifting these indices.
	        for(int i = 0; i < cursor.getCount(); i++)
    		{
                cursor.moveToPosition(i);
    			Battery item = new Battery(
			            Battery.Type.valueOf(cursor.getString(1)), 
			            Battery.Event.valueOf(cursor.getString(2)));
    			item.id = cursor.getLong(0);
                item.groupId = cursor.getInt(3);
    			item.startTime = sdf.parse(cursor.getString(4));
    			String endTime = cursor.getString(5);
    			if (endTime != null)
    			{
    				item.endTime = sdf.parse(endTime);
    			}
                item.duration = cursor.getInt(6);
                item.levelStart = cursor.getInt(7);
                item.levelEnd = cursor.getInt(8);
                item.levelDelta = cursor.getInt(9);
                item.voltageStart = cursor.getInt(10);
                item.voltageEnd = cursor.getInt(11);
    			items.add(item);
    		}
			
		}
		catch(Exception e)
		{
			Log.d(TAG, e.getMessage(), e);
			items = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return items;
	}
	
	public Battery getLatest()
	{
	    Battery item = null;
	    List<Battery> items = getItems(1);
	    if (items != null && items.size() != 0)
	    {
	        item = items.get(0);
	    }
	    return item;
	}
	
	/**
	 * Closes the newest stored segment at the time of the call and opens a new one for reading.
	 * synchronized keeps two calls on this instance from both closing the same row. Example: the
	 * latest row is DISCHARGING in group 3 with levelStart 80; a CHARGING reading with levelStart
	 * 75 gives the old row levelEnd 75 and levelDelta -5, and the new row group 4. With no stored
	 * rows, the caller's groupId is kept. Always returns true, whatever update and insert report.
	 */
	public synchronized boolean addReading(Battery reading)
	{
        Battery history = getLatest();
        if (history != null)
        {
            history.endTime = new Date();
            history.duration =  MeasurementUtils.calcDuration(history.startTime, history.endTime);
            history.levelEnd = reading.levelStart;
            history.voltageEnd = reading.voltageStart;
            history.levelDelta = history.levelEnd - history.levelStart;
            
            if (history.type == Battery.Type.DISCHARGING)
            {
                // The int product is formed before the cast: levelDelta -5 over duration 30 gives
                // -5 * 60 / 30.0 = -10.0. A duration of 0 makes this double division yield an
                // infinite or NaN value instead of throwing.
                history.dischargeRate = ((double) (history.levelDelta * 60) / (double) history.duration);    
            }
            
            update(history);

            // The new reading stays in the old row's group while the type is unchanged; a type
            // change moves it to the next group number.
            reading.groupId = history.groupId;
            if (!reading.type.equals(history.type))
            {
                reading.groupId += 1;
            }
        }
        
		insert(reading);
		return true;
	}
	
	/**
	 * Only rows with a positive duration and a START_TIME at or before endTime are counted.
	 * Returns null if any query or TYPE name fails.
	 */
	public BatteryStats createStats(Date endTime)
	{
		BatteryStats stats = null;
		
		Cursor cursor = null;
		
		try
		{
			stats = new BatteryStats();
			
			int sessions = 0;
			Integer chargeCount = 0;
			Integer totalChargeTime = null;
			Integer minChargeTime = null;
			Integer maxChargeTime = null;
			Integer averageChargeTime = null;

            SQLiteDatabase database = schema.getReadableDatabase();
			// First query: one row per GROUP_ID of CHARGING rows with that group's count and
			// total, shortest, longest and average duration. The groups are then folded: counts
			// and totals summed, min and max taken across groups, averages added up for later
			// division by sessions.
			cursor = database.rawQuery("select " 
					+ COLUMN_GROUP_ID 
					+ ", count(*), sum(" + COLUMN_DURATION + ")"
                    + ", min(" + COLUMN_DURATION + ")"
                    + ", max(" + COLUMN_DURATION + ")"
                    + ", avg(" + COLUMN_DURATION + ")"
					+ " from " + TABLE_NAME 
					+ " where " + COLUMN_DURATION + " > 0 and "
					+ COLUMN_TYPE + " = ? and "
					+ COLUMN_START_TIME + " <= ? group by 1", 
					new String[] { Battery.Type.CHARGING.toString(), sdf.format(endTime) });
			
			// With no charging rows, chargeCount stays 0 and the time fields stay null, and the
			// stats receive exactly that.
			if (cursor.getCount() > 0)
			{
			    
		        cursor.moveToFirst();
			    chargeCount = cursor.getInt(1);
			    totalChargeTime = cursor.getInt(2);
			    minChargeTime = cursor.getInt(3);
			    maxChargeTime = cursor.getInt(4);
			    averageChargeTime = cursor.getInt(5);
			    sessions = 1;
		        
		        for(int i = 1; i < cursor.getCount(); i++)
	    		{
		        	cursor.moveToPosition(i);
					
	    			chargeCount += cursor.getInt(1);
	    			totalChargeTime += cursor.getInt(2);
	    			
	    			if (cursor.getInt(3) < minChargeTime)
	    			{
	    			    minChargeTime = cursor.getInt(3);
	    			}
	    			
	    			if (cursor.getInt(4) > maxChargeTime)
	    			{
	    			    maxChargeTime = cursor.getInt(4);
	    			}
	    			
	    			averageChargeTime += cursor.getInt(5);
	    			sessions += 1;
	    		}
			}
			
			cursor.close();
			
			stats.chargeCount = chargeCount;
			stats.totalChargeTime = totalChargeTime;
			stats.minChargeTime = minChargeTime;
			stats.maxChargeTime = maxChargeTime;
			// This is the mean of per-group averages, not of all rows: groups averaging 40 and 60
			// give (40 + 60) / 2 = 50 however many rows each has, and both getInt and integer
			// division truncate.
			stats.avgChargeTime = averageChargeTime == null ? null : averageChargeTime / (sessions > 0 ? sessions : 1);
			
            // Second query: LEVEL_END range and mean over all types. An aggregate without group by
            // returns one row, holding NULLs when nothing matches, hence the isNull checks that
            // leave the fields null.
            cursor = database.rawQuery("select " 
                    + " min(" + COLUMN_LEVEL_END + ")"
                    + ", max(" + COLUMN_LEVEL_END + ")"
                    + ", avg(" + COLUMN_LEVEL_END + ")"
                    + " from " + TABLE_NAME 
                    + " where " + COLUMN_DURATION + " > 0 and "
                    + COLUMN_START_TIME + " <= ?", 
                    new String[] { sdf.format(endTime) });

            if (cursor.getCount() == 1)
            {
                cursor.moveToPosition(0);
                stats.minLevel = cursor.isNull(0) ? null : cursor.getInt(0);
                stats.maxLevel = cursor.isNull(1) ? null : cursor.getInt(1);
                stats.avgLevel = cursor.isNull(2) ? null : cursor.getInt(2);
            }
            
            cursor.close();
            
			// Third query: one row per TYPE and GROUP_ID with that group's average LEVEL_DELTA and
			// DISCHARGE_RATE. A TYPE text that is not a Battery.Type name makes valueOf throw, so
			// the method returns null.
			cursor = database.rawQuery("select " 
					+ COLUMN_TYPE
                    + "," + COLUMN_GROUP_ID 
					+ ", avg(" + COLUMN_LEVEL_DELTA + ")"
					+ ", avg(" + COLUMN_DISCHARGE_RATE + ")"
					+ " from " + TABLE_NAME 
					+ " where " + COLUMN_DURATION + " > 0 and "
					+ COLUMN_START_TIME + " <= ? group by 1,2", 
					new String[] { sdf.format(endTime) });
			
	        int chargingCount = 0;
	        int dischargingCount = 0;
	        
	        for(int i = 0; i < cursor.getCount(); i++)
    		{
	        	cursor.moveToPosition(i);
				
	        	switch (Battery.Type.valueOf(cursor.getString(0)))
	        	{
					case CHARGING:
					    chargingCount++;
					    if (stats.chargeAvgDelta != null)
					    {
						    stats.chargeAvgDelta += cursor.getInt(2);
					    }
					    else
					    {
					        stats.chargeAvgDelta = cursor.getInt(2);
					    }
						break;
					case DISCHARGING:
					    dischargingCount++;
					    if (stats.dischargeAvgDelta != null)
					    {
    					    stats.dischargeAvgDelta += cursor.getInt(2);
					    }
					    else
					    {
		                    stats.dischargeAvgDelta = cursor.getInt(2);
	                    }
					    
					    // Estimate the capacity from the average discharge rate
                        double rate = cursor.getDouble(3);
                        // Skipping a zero rate avoids dividing by zero. Each discharging group
                        // with a nonzero rate overwrites averageCapacity, so the last one in
                        // cursor order decides it. Example: rate -10.0 gives round(100.0 / -10.0)
                        // = -10, abs 10.
                        if (rate != 0.0)
                        {
                            stats.averageCapacity = (int) Math.abs(Math.round(100.0 / rate));
                        }
						break;
	        	}

    		}
	        
            // The summed group averages become a mean by integer division: -5 and -8 sum to -13,
            // and -13 / 2 truncates to -6.
            if (stats.chargeAvgDelta != null)
            {
                stats.chargeAvgDelta /= (chargingCount > 0 ? chargingCount : 1);
            }
            
            if (stats.dischargeAvgDelta != null)
            {
                stats.dischargeAvgDelta /= (dischargingCount > 0 ? dischargingCount : 1);
            }
		}
		catch(Exception e)
		{
			Log.d(TAG, e.getMessage(), e);
			stats = null;
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		
		return stats;
		
	}	
}
