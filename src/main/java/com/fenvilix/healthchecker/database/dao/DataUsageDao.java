/*
 * Records network usage samples in DATA_USAGE_TABLE, one row per reading and type, where SENT_BASE
 * and RECEIVE_BASE hold the counters at that reading and the TOTAL columns are filled when the
 * next reading of the same type arrives. addReading loads that type's newest row through getLatest
 * and getItems, turns the counter difference into totals, writes it back with update and then
 * inserts the new reading. createStats sums the totals by type into a map. insert and update close
 * the database they obtain; delete and the read methods leave it open.
 */
package com.fenvilix.healthchecker.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.healthchecker.database.Schema;
import com.fenvilix.healthchecker.database.model.DataUsage;
import com.fenvilix.healthchecker.stats.dto.DataStats;
import com.fenvilix.healthchecker.utils.MeasurementUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DataUsageDao extends BaseDao
{
	public static final String TAG = "DataUsageDao";
    public static final String TABLE_NAME = "DATA_USAGE_TABLE";

	public static final String COLUMN_ID = "ID";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_START_TIME = "START_TIME";
    public static final String COLUMN_END_TIME = "END_TIME";
    public static final String COLUMN_DURATION = "DURATION";
    public static final String COLUMN_TOTAL_SENT = "TOTAL_SENT";
    public static final String COLUMN_TOTAL_RECEIVED = "TOTAL_RECEIVED";
    public static final String COLUMN_SENT_BASE = "SENT_BASE";
    public static final String COLUMN_RECEIVED_BASE = "RECEIVE_BASE";
    

	public static final String CREATE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
					+ COLUMN_ID + " integer primary key autoincrement, "
					+ COLUMN_TYPE + " text not null,"
					+ COLUMN_START_TIME + " datetime not null,"
					+ COLUMN_END_TIME + " datetime,"
                    + COLUMN_DURATION + " int ,"
					+ COLUMN_TOTAL_SENT + " long ,"
                    + COLUMN_TOTAL_RECEIVED + " long,"
                    + COLUMN_SENT_BASE + " long ,"
                    + COLUMN_RECEIVED_BASE + " long"
                    + ");";

	public DataUsageDao(Context context) {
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
	 * Adds a row from item, stores the generated id in item.id and returns it, or -1 on an
	 * exception. END_TIME stays NULL when endTime is null. The database from schema is closed
	 * right after the insert.
	 */
	public long insert(DataUsage item) 
	{
		long id = -1;
		
		try
		{
			ContentValues values = new ContentValues();
			values.put(COLUMN_TYPE, item.type.toString());
			values.put(COLUMN_START_TIME, sdf.format(item.startTime));
			if (item.endTime != null)
			{
				values.put(COLUMN_END_TIME, sdf.format(item.endTime));
			}
            values.put(COLUMN_DURATION, item.duration);
            values.put(COLUMN_TOTAL_SENT, item.totalSent);
            values.put(COLUMN_TOTAL_RECEIVED, item.totalReceived);
            values.put(COLUMN_SENT_BASE, item.sentBase);
            values.put(COLUMN_RECEIVED_BASE, item.receivedBase);
            
            SQLiteDatabase database = schema.getWritableDatabase();
			item.id = database.insert(TABLE_NAME, null, values);
			database.close();
			id = item.id;
		}
		catch(Exception e)
		{
			Log.d(TAG, e.getMessage(), e);
		}
		
		return id;
	}

	/**
	 * Rewrites the row with item.id and closes the database; returns true only if at least one row
	 * changed, so an unknown id or an exception gives false.
	 */
	public boolean update(DataUsage item)
	{
		boolean success = false;
		
		try
		{
			ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, item.type.toString());
            values.put(COLUMN_START_TIME, sdf.format(item.startTime));
            if (item.endTime != null)
            {
                values.put(COLUMN_END_TIME, sdf.format(item.endTime));
            }
            values.put(COLUMN_DURATION, item.duration);
            values.put(COLUMN_TOTAL_SENT, item.totalSent);
            values.put(COLUMN_TOTAL_RECEIVED, item.totalReceived);
            values.put(COLUMN_SENT_BASE, item.sentBase);
            values.put(COLUMN_RECEIVED_BASE, item.receivedBase);
            
            SQLiteDatabase database = schema.getWritableDatabase();
            
            long result = database.update(TABLE_NAME, values, COLUMN_ID + "= ?", 
                    new String[] { "" + item.id });
            database.close();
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
     * Removes rows whose START_TIME is at or before the date and returns the count, or 0 on an
     * exception.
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
     * Returns rows of one type, newest first, at most limit of them when limit is positive. The
     * stored TYPE is upper-cased before being compared with type.toString(). TYPE is selected but
     * not read; each item is built from the type argument. Gives an empty list for no match and
     * null if the query or a date parse throws.
     */
    public List<DataUsage> getItems(DataUsage.Type type, int limit)
	{
		List<DataUsage> items = null;
		Cursor cursor = null;
		
		try
		{
			items = new ArrayList<DataUsage>();
			String query = "select " + COLUMN_ID 
                    + "," + COLUMN_TYPE 
                    + "," + COLUMN_START_TIME
                    + "," + COLUMN_END_TIME
                    + "," + COLUMN_DURATION
                    + "," + COLUMN_TOTAL_SENT
                    + "," + COLUMN_TOTAL_RECEIVED
                    + "," + COLUMN_SENT_BASE
                    + "," + COLUMN_RECEIVED_BASE
                    + " from " + TABLE_NAME 
                    + " where upper(" + COLUMN_TYPE + ") = ?";
		            
            query += " order by " + COLUMN_START_TIME + " desc";
            
            if (limit > 0)
            {
                query += " limit " + limit;
            }
            
            SQLiteDatabase database = schema.getReadableDatabase();
			cursor = database.rawQuery(query, new String[] {""+ type.toString()});
			
	        for(int i = 0; i < cursor.getCount(); i++)
    		{
                cursor.moveToPosition(i);
                
                DataUsage item = new DataUsage(type);
                
    			item.id = cursor.getLong(0);
    			item.startTime = sdf.parse(cursor.getString(2));
    			String endTime = cursor.getString(3);
    			if (endTime != null)
    			{
    				item.endTime = sdf.parse(endTime);
    			}
                item.duration = cursor.getInt(4);
                item.totalSent = cursor.getLong(5);
                item.totalReceived = cursor.getLong(6);
                item.sentBase = cursor.getLong(7);
                item.receivedBase = cursor.getLong(8);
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
	
    public DataUsage getLatest(DataUsage.Type type)
    {
        DataUsage item = null;
        List<DataUsage> items = getItems(type, 1);
        if (items != null && items.size() != 0)
        {
            item = items.get(0);
        }
        return item;
    }
    
    /**
     * Closes the newest row of the reading's type, then inserts reading. synchronized keeps two
     * calls on this instance from closing the same row twice. Returns false when the update
     * changed no row or the insert returned -1; with no earlier row of that type only the insert
     * counts.
     */
    public synchronized boolean addReading(DataUsage reading)
    {
        boolean updated = true;
        DataUsage history = getLatest(reading.type);
        if (history != null)
        {
            history.endTime = new Date();
            history.duration =  MeasurementUtils.calcDuration(history.startTime, history.endTime);
            
            // A counter that went down is treated as restarted, so the new counter is taken as the
            // total. Example: base 1000 then 1500 gives totalSent 500; base 1000 then 200 gives
            // 200.
            history.totalSent = reading.sentBase < history.sentBase ? reading.sentBase : (reading.sentBase - history.sentBase);
            history.totalReceived = reading.receivedBase < history.receivedBase ? reading.receivedBase : (reading.receivedBase - history.receivedBase);
            
            updated = update(history);
        }
        
        long id = insert(reading);
        return updated && id != -1;
    }
	
    /**
     * Maps each stored TYPE string to the summed sent and received totals of rows started at or
     * before endTime. A row not yet closed adds whatever its total columns held when it was
     * inserted. On an exception the entries already added are returned, so the map is never null.
     */
    public HashMap<String, DataStats> createStats(Date endTime)
    {
        HashMap<String, DataStats> stats = new HashMap<String, DataStats>();
        
        Cursor cursor = null;
        
        try
        {
            SQLiteDatabase database = schema.getReadableDatabase();
            cursor = database.rawQuery("select " 
                    + COLUMN_TYPE
                    + ", sum(" + COLUMN_TOTAL_SENT + ")"
                    + ", sum(" + COLUMN_TOTAL_RECEIVED + ")"
                    + " from " + TABLE_NAME 
                    + " where " + COLUMN_START_TIME + " <= ? group by 1", 
                    new String[] {sdf.format(endTime) });
            
            for(int i = 0; i < cursor.getCount(); i++)
            {
                cursor.moveToPosition(i);
                DataStats item = new DataStats();
                item.sent = cursor.getLong(1);
                item.received = cursor.getLong(2);
                stats.put(cursor.getString(0), item);
            }
        }
        catch(Exception e)
        {
            Log.d(TAG, e.getMessage(), e);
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
