/*
 * Stores one row per cloud-transferred item in a single SQLite table, keyed in practice by the
 * pair of tag code and MD5, and offers inserts, updates, deletions, lookups and per-type count and
 * size totals over it. A single shared instance, obtained through getInstance, reaches the
 * database through the inherited schema, and its lock and sdf date formatter are also used here.
 * Dates are written and read as strings produced by sdf, so writers and readers must share that
 * formatter. Every database method catches SQLiteException, reports it to analytics, logs it and
 * returns a failure value instead of throwing. insert additionally notifies subscribers of
 * ICloudDataUpdateEvent with a reduced ViewData copy of the row.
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
import com.fenvilix.core.datatransfer.lib.database.model.CloudData;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.framework.database.DBUtils;
import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements methods for Create, Retrieve, Update, and Delete against a database.</br> 
 * This class is extended from {@link  BaseDao}
 *
 */
public class CloudDataDao extends BaseDao {
    private static final String TAG = "CloudDataDao";

    public final static String TABLE_NAME = "CLOUD_DATA_TABLE";
    public static final String COLUMN_ID = "ID";
    public final static String COLUMN_TYPE = "TYPE";
    public final static String COLUMN_KEY = "KEY";
    public final static String COLUMN_MD5 = "MD5";
    public final static String COLUMN_NAME = "NAME";
    public final static String COLUMN_SIZE = "SIZE";
    public final static String COLUMN_LOCAL_PATH = "LOCAL_PATH";
    public final static String COLUMN_CREATE_DATE = "CREATE_DATE";
    public final static String COLUMN_REMOTE_KEY = "REMOTE_KEY";
    public final static String COLUMN_TITLE = "TITLE";
    public final static String COLUMN_TAG_CODE = "TAG_CODE";
    public final static String COLUMN_SYNC_DATE = "SYNC_DATE";      //date this record was synchronized
    
    /**
     * ID is supplied by SQLite on insert; no method here writes it, and update and delete use it
     * only to locate a row.
     */
    public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME  + "(" + 
            COLUMN_ID + " integer primary key autoincrement, " + 
            COLUMN_TYPE + " text," + 
            COLUMN_KEY + " long," + 
            COLUMN_MD5 + " text," + 
            COLUMN_NAME + " text," + 
            COLUMN_SIZE + " long," + 
            COLUMN_LOCAL_PATH + " text," +
            COLUMN_CREATE_DATE + " datetime," +
            COLUMN_REMOTE_KEY + " text," +
            COLUMN_TITLE + " text," +
            COLUMN_TAG_CODE + " text," +
            COLUMN_SYNC_DATE + " datetime);";
    
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-constructed instance.
     */
    static volatile CloudDataDao instance;
            
    public enum OrderBy { Date, Title };
    private Events events;
    
    /**
     * The first check avoids locking once the instance exists; the second, inside the lock, stops
     * two threads that both saw null from each building an instance. The Context from the first
     * call is the one kept.
     */
    public static CloudDataDao getInstance(Context context) {
    	if(instance == null) {
    		synchronized(CloudDataDao.class) {
    			if(instance == null) {
    				instance = new CloudDataDao(context);
    			}
    		}
    	}
    	
    	return instance;
    }
    
    /**
     * Private so that instances come only from getInstance; the table is registered with the
     * shared Schema under TABLE_NAME, and the event hub is created once per DAO.
     */
    private CloudDataDao(Context context) {
    	super(context, Schema.getInstance(context), TABLE_NAME);
    	
    	events = new Events(context);
    }
    
    @Override
    public void createTable(SQLiteDatabase database) {
		Log.d("Transfer_schema", "Creating " + TABLE_NAME + " table");
    	database.execSQL(CREATE_TABLE);
    	// This unique index makes (TAG_CODE, MD5) the real identity of a row: insertNoEvent relies
    	// on it for replacement, and findByMD5 can read just the first row because at most one can
    	// match.
    	database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS CD_UNQIUE ON " + TABLE_NAME + "(" + COLUMN_TAG_CODE + "," + COLUMN_MD5 + ")");
    	database.execSQL("CREATE INDEX IF NOT EXISTS CD_TYPE ON " + TABLE_NAME + "(" + COLUMN_TYPE + ")");
    	database.execSQL("CREATE INDEX IF NOT EXISTS CD_CREATE_DATE ON " + TABLE_NAME + "(" + COLUMN_CREATE_DATE + ")");
    	database.execSQL("CREATE INDEX IF NOT EXISTS CD_TAG_CODE ON " + TABLE_NAME + "(" + COLUMN_TAG_CODE + ")");
    }

    @Override
    public void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Older tables only lacked SYNC_DATE, so adding the column keeps their rows.
        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_SYNC_DATE)) {
            database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SYNC_DATE + " datetime");
        }
        
        // A table without TAG_CODE is dropped and rebuilt, so all its rows are lost; this check
        // runs after the SYNC_DATE step, which therefore has no lasting effect in that case.
        if (!DBUtils.columnExists(database, TABLE_NAME, COLUMN_TAG_CODE)) {
            Log.d(TAG, "Recreating table");            
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            createTable(database);
        }
    }
    
    /**
     * Subscribers are notified only when the insert returned a row ID, so a failed insert raises
     * no event.
     */
    public long insert(CloudData cloudData) {
        long result = insertNoEvent(cloudData);        
        
        if(result > -1){
            raiseUpdateEvent(cloudData);
        }
        
        return result;
    }
    
    /**
     * Writes the row without notifying anyone and returns the new ID, or -1 on failure; the ID is
     * also stored back into cloudData.id.
     */
    public long insertNoEvent(CloudData cloudData) {
    	long result;

    	try {
    		ContentValues values = new ContentValues();

            values.put(COLUMN_TYPE, cloudData.type.toString());
    		values.put(COLUMN_KEY, cloudData.key);
    		values.put(COLUMN_MD5, cloudData.md5);
    		values.put(COLUMN_NAME, cloudData.name);
    		values.put(COLUMN_SIZE, cloudData.size);
    		values.put(COLUMN_LOCAL_PATH, cloudData.localPath);

    		// A null date leaves the column out, so it is stored as SQL NULL, which findByMD5
    		// reads back as a null date.
    		if (cloudData.createDate != null) {
    			values.put(COLUMN_CREATE_DATE, sdf.format(cloudData.createDate));
    		}

    		values.put(COLUMN_REMOTE_KEY, cloudData.remoteKey);
    		values.put(COLUMN_TITLE, cloudData.title);
    		values.put(COLUMN_TAG_CODE, cloudData.tagCode);
    		
    		if(cloudData.syncDate != null) {
    		    values.put(COLUMN_SYNC_DATE, sdf.format(cloudData.syncDate));
    		}
    		
    		// With CONFLICT_REPLACE, SQLite deletes any existing row with the same tag code and
    		// MD5 before inserting, so re-inserting a known item yields a fresh ID rather than an
    		// error, and the old row's other values are gone.
    		cloudData.id = schema.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    		result = cloudData.id;
    	} catch(SQLiteException e) {
    		AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
    		Log.e(TAG, e.getMessage(), e);
    		result = -1;
    	}    	

        return result;
    }
    
    /**
     * Rewrites every column of the row whose ID is cloudData.id, inside the inherited lock, and
     * returns true only if a row was changed. No event is raised.
     */
    public boolean update(CloudData cloudData) {
    	boolean result = false;
    	
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                
                values.put(COLUMN_TYPE, cloudData.type.toString());
                values.put(COLUMN_KEY, cloudData.key);
                values.put(COLUMN_MD5, cloudData.md5);
                values.put(COLUMN_NAME, cloudData.name);
                values.put(COLUMN_SIZE, cloudData.size);
                values.put(COLUMN_LOCAL_PATH, cloudData.localPath);
                
                // A null date here means the stored date is left unchanged, not cleared, since the
                // column is not part of the update.
                if(cloudData.createDate != null){
                	values.put(COLUMN_CREATE_DATE, sdf.format(cloudData.createDate));
                }
                
                values.put(COLUMN_REMOTE_KEY, cloudData.remoteKey);
                values.put(COLUMN_TITLE, cloudData.title);
                values.put(COLUMN_TAG_CODE, cloudData.tagCode);
                
                if(cloudData.syncDate != null) {
                    values.put(COLUMN_SYNC_DATE, sdf.format(cloudData.syncDate));
                }

                // If the new tag code and MD5 already belong to another row, the unique index
                // rejects the update; the constraint exception is a SQLiteException, so it is
                // caught and false is returned.
                long rows = schema.getWritableDatabase().update(TABLE_NAME,
                        values,
                        "" + COLUMN_ID + "= ?",
                        new String[] { cloudData.id + "" });

                result = (rows > 0) ? true : false;
            } catch(SQLiteException e) {
                AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return result;
    }

    /**
     * Changes only KEY and LOCAL_PATH, matched by ID, leaving tag code, MD5 and dates as they are.
     */
    public boolean updateLocalKey(CloudData cloudData) {
        boolean result = false;
        
        synchronized (lock) {
            try {
                ContentValues values = new ContentValues();
                
                values.put(COLUMN_KEY, cloudData.key);
                values.put(COLUMN_LOCAL_PATH, cloudData.localPath);                

                long rows = schema.getWritableDatabase().update(TABLE_NAME,
                        values,
                        "" + COLUMN_ID + "= ?",
                        new String[] { cloudData.id + "" });

                result = (rows > 0) ? true : false;
            } catch(SQLiteException e) {
                AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return result;
    }
    
    /**
     * The starting true is always overwritten: true only when a row with that ID was removed,
     * false when none matched or on error.
     */
    public boolean delete(long id) {
    	boolean result = true;
    	
    	try {
    		long rows = schema.getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + " = ?",
            new String[] { String.valueOf(id) });

    		result = (rows > 0) ? true : false;
    	} catch(SQLiteException e) {
    		AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
    		Log.e(TAG, e.getMessage(), e);
    		result = false;
    	}

    	return result;
    }
    
    /**
     * Deletes rows of one tag code whose SYNC_DATE is earlier than date, limited to one content
     * type when type is given or across all types when it is null. Returns true only if at least
     * one row was removed.
     */
    public boolean deleteSyncDateBefore(String tagCode, ContentType type, Date date) {
        boolean result = true;

        try {
            String whereClause = null;
            String[] whereArgs = null;
            
            if(type != null){
                // SYNC_DATE is stored as text, so "<" compares strings, and the result follows
                // date order only as far as sdf's output sorts that way. Rows with a NULL
                // SYNC_DATE never match.
                whereClause = COLUMN_SYNC_DATE + " < ? and "
                            + COLUMN_TAG_CODE + " = ? and "
                            + COLUMN_TYPE + " = ?";
                
                
                String[] parameters = new String[] {
                    sdf.format(date),
                    tagCode,
                    type.toString() };
                
                whereArgs = parameters;                
            }
            else{
                whereClause = COLUMN_SYNC_DATE + " < ? and "
                            + COLUMN_TAG_CODE + " = ?";
                
                
                String[] parameters = new String[] {
                    sdf.format(date),
                    tagCode };
                
                whereArgs = parameters;                
            }
            
            long rows = schema.getWritableDatabase().delete(TABLE_NAME, whereClause, whereArgs);

            result = (rows > 0) ? true : false;
        } catch(SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
            result = false;
        }

        return result;
    }
    
    /**
     * Removes every row for the tag code regardless of type or dates, raises no event and reports
     * failure only through analytics and the log.
     */
    public void purge(String tagCode) {    	
    	try {
    		schema.getWritableDatabase().execSQL("delete from " + TABLE_NAME + " where " + COLUMN_TAG_CODE + " = ?", new Object[] { tagCode });
    	} catch(SQLiteException e) {
    		AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
    		Log.e(TAG, e.getMessage(), e);
    	}
    }
    
    /**
     * Returns the single row for this tag code and MD5, or null when none exists or when reading
     * fails, including an unparseable stored date.
     */
    public CloudData findByMD5(String tagCode, String md5) {
        Cursor c = null;

        try {
            c = schema.getReadableDatabase()
                    .rawQuery("select "
                            + COLUMN_ID + ","
                            + COLUMN_TYPE + ","
                            + COLUMN_KEY + ","
                            + COLUMN_MD5 + ","
                            + COLUMN_NAME + ","
                            + COLUMN_SIZE + ","
                            + COLUMN_LOCAL_PATH + ","
                            + COLUMN_CREATE_DATE + ","
                            + COLUMN_REMOTE_KEY + ","
                            + COLUMN_TITLE + ","
                            + COLUMN_TAG_CODE + ","
                            + COLUMN_SYNC_DATE
                            + " from " + TABLE_NAME + " where " + COLUMN_TAG_CODE + " = ? and " + COLUMN_MD5 + " = ?",
                            new String[] {
                            	tagCode,
                                md5 });

            // Columns are read by position, so these indexes must stay in step with the select
            // list above: 0 is ID and 11 is SYNC_DATE.
            if (c.moveToPosition(0)) {
                CloudData cloudData = new CloudData();
                
                cloudData.id = c.getLong(0);
                // The stored TYPE text must be the name of a ContentType constant, since valueOf
                // accepts nothing else.
                cloudData.type = ContentType.valueOf(c.getString(1));
                cloudData.key = c.getLong(2);
                cloudData.md5 = c.getString(3);
                cloudData.name = c.getString(4);
                cloudData.size = c.getLong(5);
                cloudData.localPath = c.getString(6);
                
                String dateStr = c.getString(7);
                
                // NULL and empty date strings both leave the field null instead of being parsed.
                if(!TextUtils.isEmpty(dateStr)){
                	cloudData.createDate = sdf.parse(dateStr);                	
                }
                
                cloudData.remoteKey = c.getString(8);
                cloudData.title = c.getString(9);
                cloudData.tagCode = c.getString(10);
                
                dateStr = c.getString(11);
                
                if(!TextUtils.isEmpty(dateStr)) {
                    cloudData.syncDate = sdf.parse(dateStr);
                }
                
                return cloudData;
            }
        } catch(SQLiteException | ParseException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            
            if (c != null) {
                c.close();
            }
        }

        return null;
    }
    
	/**
	 * Returns the number of rows for the tag code, limited to one type when type is not null, or
	 * -1 if the query fails.
	 */
	public int count(String tagCode, ContentType type) {
		int result = -1;
		
		Cursor c = null;

		try {
			String sql = "select count(*) from " + TABLE_NAME + " where " + COLUMN_TAG_CODE + " = ? ";
			String[] parameters = new String[] { tagCode };
			
			// For example, tag code "A" with a type gives the clause TAG_CODE = ? and TYPE = ?
			// with arguments {"A", type.toString()}; the parameter array is rebuilt so its order
			// matches the placeholders.
			if(type != null) {
				sql += " and " + COLUMN_TYPE + " = ?";
				String[] tmp = parameters;
				parameters = new String[] { tmp[0], type.toString() };
			}
			
			c = schema.getReadableDatabase()
					.rawQuery(sql, parameters);

			// A count(*) query without grouping always returns exactly one row, so moving to the
			// first row cannot fail even when nothing matches.
			c.moveToFirst();   
			result = c.getInt(0);
		} catch(SQLiteException e) {
			AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}
    
    /**
     * Checks whether any row has this tag code and MD5; false also covers a failed query.
     */
    public boolean md5(String tagCode, String md5) {
        Cursor c = null;
        boolean result = false;

        try {
            c = schema.getReadableDatabase()
                    .rawQuery("select count(*) from " + TABLE_NAME + " where " + COLUMN_TAG_CODE + " = ? and " + COLUMN_MD5 + " = ?",
                            new String[] { tagCode,
                                md5 });

            c.moveToFirst();   
            int tmp = c.getInt(0);
            result = (tmp > 0) ? true : false;
        } catch(SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            
            if (c != null) {
                c.close();
            }
        }

        return result;
    }
    
    /**
     * Totals for one content type: the number of rows and the sum of their SIZE values.
     */
    public class Stats{
    	public int count;
    	public long size;
    }
    
    /**
     * Groups the tag code's rows by TYPE, so the map holds one entry per type that has at least
     * one row; types with no rows are absent rather than mapped to zero. For example, three rows
     * of one type with sizes 10, 20 and 30 give that type count 3 and size 60.
     */
    public Map<ContentType, Stats> getStats(String tagCode) {
        Map<ContentType, Stats> result = new HashMap<>();
        Cursor c = null;

        try {
        	String[] parameters = { tagCode };
        	
            c = schema.getReadableDatabase()
                    .rawQuery(
                    		"select " + COLUMN_TYPE + ", count()," + " sum(" + COLUMN_SIZE + ") from " + TABLE_NAME + " where " + COLUMN_TAG_CODE + " = ? group by " + COLUMN_TYPE, parameters);

            // Rows are visited by position from 0 to getCount() - 1; each TYPE value appears once
            // because of the group by.
            for (int index = 0; index < c.getCount(); index++) {
                c.moveToPosition(index);
                
                ContentType type = ContentType.valueOf(c.getString(0));
                
                Stats stats = new Stats();
                stats.count = c.getInt(1);
                stats.size = c.getLong(2);
                
                result.put(type, stats);
            }
        } catch(SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            
            if (c != null) {
                c.close();
            }
        }

        return result;
    }
    
    /**
     * The arguments list type first and tag code second, matching the order of the placeholders.
     * type must not be null, because the NullPointerException from type.name() is not caught.
     * Returns null only when the query fails.
     */
    public Stats getStats(String tagCode, ContentType type) {
        Cursor c = null;

        try {
        	String[] parameters = { type.name(), tagCode };
        	
            c = schema.getReadableDatabase()
            		.rawQuery("select count()," + " sum(" + COLUMN_SIZE + ") from " + TABLE_NAME + " where " + COLUMN_TYPE + " = ? and " + COLUMN_TAG_CODE + " = ?", parameters);
            
            // Without grouping the aggregate always yields one row; when nothing matches, count is
            // 0 and the sum is SQL NULL, which getLong reads into size.
            c.moveToFirst();
            
            Stats stats = new Stats();
            stats.count = c.getInt(0);
            stats.size = c.getLong(1);
            
            return stats;
        } catch(SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    //
    // ---------- Event Handler ----------
    //

    public interface ICloudDataUpdateEvent extends ITypeEvent<ViewData> {

    }

    /**
     * Returns this so that several subscriptions can be chained in one expression.
     */
    public CloudDataDao subscribe(ICloudDataUpdateEvent event) {
        events.subscribe(event);

        return this;
    }

    /**
     * Removes subscribers by their class rather than by instance.
     */
    public CloudDataDao unSubscribe(Class<? extends ICloudDataUpdateEvent> type) {
        events.unSubscribe(type);

        return this;
    }

    /**
     * Only the fields listed are copied into ViewData; key, local path, remote key and sync date
     * do not reach subscribers. It reads cloudData.id, so it should be called after that field has
     * been set, as insert does.
     */
    public void raiseUpdateEvent(CloudData cloudData) {
        ViewData viewData = new ViewData();
        viewData.id = cloudData.id;
        viewData.type = cloudData.type;
        viewData.md5 = cloudData.md5;
        viewData.name = cloudData.name;
        viewData.title = cloudData.title;
        viewData.createDate = cloudData.createDate;
        viewData.size = cloudData.size;
        viewData.tagCode = cloudData.tagCode;
        events.raiseEvent(ICloudDataUpdateEvent.class, viewData);
    }
}
