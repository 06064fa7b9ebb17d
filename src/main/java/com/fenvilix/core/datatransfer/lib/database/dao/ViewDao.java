/*
 * Reads cloud content rows for display from the cloud data table, the download queue table or both
 * merged, filtered by content type and tag code. getView returns single items, getGroupStatsList
 * counts items per title, and getGroupedData lists the cloud rows under one title. Each of the
 * three builds raw SQL, reads the cursor by position into ViewData objects and closes the cursor
 * in finally. Queue rows keep their stored status, while cloud rows get a constant 0, which
 * ViewData.Status.lookup maps to Completed.
 */
package com.fenvilix.core.datatransfer.lib.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.Schema;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.framework.database.base.BaseDao;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class ViewDao extends BaseDao {

    private static final String TAG = "ViewDao";

    /**
     * Chooses the source: Cloud reads the cloud data table, Restore reads the download queue, and
     * Both, handled by the default branch, merges the two.
     */
    public enum ViewType {
        Cloud,
        Restore,
        Both,
    }

    public enum OrderBy {
        Date,
        Title
    }

    public ViewDao(Context context) {
        super(context, Schema.getInstance(context), null);
    }

    /**
     * Left empty because this DAO only queries tables and defines none of its own.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        // do nothing
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    /**
     * Returns items newest first for Date or A to Z by title for Title. After a SQLite or date
     * parse error it reports to analytics, logs, and returns null rather than an empty list.
     */
    public List<ViewData> getView(ContentType contentType, ViewType viewType, String tagCode,
                                  OrderBy orderBy) {
        Cursor cursor = null;
        List<ViewData> objects = new ArrayList<>();

        try {
            SQLiteDatabase db = schema.getReadableDatabase();

            // The enum's toString is placed as a quoted literal, and the tag filter adds the
            // tag_code condition.
            String where = " where TYPE = '" + contentType.toString() + "'" +
                getTableFilter(tagCode);
            String sql;
            switch (viewType) {
                case Cloud:
                    sql = "select id, type, md5, name, size, title, " +
                        "create_date, tag_code, 0 as status from " + getTable() +
                        where;
                    sql += (orderBy == OrderBy.Date) ? " order by create_date desc" :
                        " order by title asc";
                    break;
                case Restore:

                    sql = "select id, type, md5, name, size, title, " +
                        "create_date, tag_code, status from " +
                        "cloud_download_queue_table" + where;
                    sql += (orderBy == OrderBy.Date) ? " order by create_date desc" :
                        " order by title asc";
                    break;
                default:
                    // Queue rows come first. A cloud row is added only when its md5 appears
                    // nowhere in the queue, whatever that queue row's type or tag, so a queued
                    // item shows with its queue status. UNION also drops rows that match in every
                    // column.
                    sql = "select id, type, md5, name, size, title, " +
                            "create_date, tag_code, status from " +
                            "cloud_download_queue_table" + where +
                            " union " +
                            "select id, type, md5, name, size, title, " +
                            "create_date, tag_code, 0 as status from " +
                            getTable() +
                            where +
                            " and md5 not in (select md5 from cloud_download_queue_table)";
                    // The order clause comes after the whole union, so it sorts the merged rows.
                    sql += (orderBy == OrderBy.Date) ? " order by create_date desc" :
                            " order by title asc";
                    break;
            }

            cursor = db.rawQuery(sql, null);

            // Column indexes follow the select list: id, type, md5, name, size, title,
            // create_date, tag_code, status.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ViewData object = new ViewData();
                object.id = cursor.getLong(0);
                // A stored type string that names no ContentType constant throws
                // IllegalArgumentException, which the catch below does not handle.
                object.type = ContentType.valueOf(cursor.getString(1));
                object.md5 = cursor.getString(2);
                object.name = cursor.getString(3);
                object.size = cursor.getLong(4);
                object.title = cursor.getString(5);
                String createStr = cursor.getString(6);
              // An empty or null date leaves createDate null. Any other text must parse with the
              // inherited sdf format, or the whole call returns null.
              if(!TextUtils.isEmpty(createStr)){
                  object.createDate = sdf.parse(createStr);
              }
                object.tagCode = cursor.getString(7);
                // Cloud rows carry 0, which maps to Completed; codes with no matching constant
                // become Unknown.
                object.status = ViewData.Status.lookup(cursor.getInt(8));
                objects.add(object);
            }
            return objects;
        } catch (SQLiteException | ParseException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public List<ViewData> getGroupStats(ContentType contentType, ViewType viewType,
                                        String tagCode) {
        return getGroupStatsList(contentType, viewType, tagCode, null);
    }

    /**
     * Returns the first group for one exact title, or null when none matches. getGroupStatsList
     * never returns null, even after an error.
     */
    public ViewData getGroupStats(ContentType contentType, ViewType viewType,
                                        String tagCode, String title) {
        List<ViewData> viewDataList = getGroupStatsList(contentType, viewType, tagCode, title);
        return (viewDataList.size() > 0) ? viewDataList.get(0) : null;
    }

    /**
     * Each group's size is a row count, not bytes, and its id and md5 come from the title's hash.
     * After a SQLite error the list built so far, possibly empty, is returned.
     */
    private List<ViewData> getGroupStatsList(ContentType contentType, ViewType viewType,
                                        String tagCode, String title) {
        Cursor cursor = null;
        List<ViewData> groups = new ArrayList<>();

        try {

            SQLiteDatabase db = schema.getReadableDatabase();
            String where = " where TYPE = '" + contentType.toString() + "'" +
                    getTableFilter(tagCode);
            // Single quotes are doubled so the title stays one SQL literal, e.g. it's becomes
            // it''s.
            if(title!=null)
                where += " and TITLE = '"+title.replace("'", "''")+"'";
            String sql;
            switch (viewType) {
                case Cloud:
                    // count() with no argument counts the rows in each group, and group by 1
                    // groups on the first column, TITLE.
                    sql = "select TITLE, count(), 0 as status from " + getTable() + where + " group by 1";
                    break;
                case Restore:
                    sql = "select TITLE, count(), status from " +
                            "CLOUD_DOWNLOAD_QUEUE_TABLE" + where + " group by 1";
                    break;
                default:
                    // The queue half keeps status as a bare column, so SQLite takes it from one
                    // row of each title group. The cloud half adds only titles with no queue row
                    // under the same filter, so each title appears at most once.
                    sql = "select title, count(), status from cloud_download_queue_table" +where+" group by 1" +
                            " union " +
                            "select title, count(), 0 as status from " + getTable() + where +
                            " and title not in (select title from cloud_download_queue_table"+where+")" +
                            " group by 1";
                    break;
            }

            cursor = db.rawQuery(sql, null);

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                ViewData group = new ViewData();
                group.type = contentType;
                group.title = cursor.getString(0);
                // Holds the number of items in the group, not a byte size.
                group.size = (long) cursor.getInt(1);
                group.status = ViewData.Status.lookup(cursor.getInt(2));
                group.tagCode = tagCode;
                // For the title abc the hash is 96354, so id is 96354 and md5 is the text 96354.
                // Equal titles give equal ids.
                group.id = Math.abs(group.title.hashCode());
                group.md5 = "" + group.id;
                groups.add(group);
            }
        } catch (SQLiteException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return groups;
    }

    /**
     * Lists cloud table rows for one type, tag and exact title, sorted by title and then tag code.
     * After an error it returns the rows read so far.
     */
    public List<ViewData> getGroupedData(ContentType contentType, String tagCode, String title) {

        List<ViewData> list = new ArrayList<>();
        Cursor cursor = null;
        try {

            SQLiteDatabase db = schema.getReadableDatabase();
            // Type and title are bound arguments and need no quoting, but the tag filter is still
            // written into the SQL text.
            String sql = "select ID,MD5,TITLE,SIZE,NAME,CREATE_DATE from "+ getTable() +
                    " where TYPE =? "+getTableFilter(tagCode)+
                    " and TITLE = ? order by TITLE,TAG_CODE";
            cursor = db.rawQuery(sql, new String[]{contentType.toString(), title});

            for (int i=0; i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                ViewData dt = new ViewData();
                dt.id = cursor.getLong(0);
                dt.type = contentType;
                dt.md5 = cursor.getString(1);
                dt.title = cursor.getString(2);
                dt.size = cursor.getLong(3);
                dt.name = cursor.getString(4);
                String createStr = cursor.getString(5);
                if(!TextUtils.isEmpty(createStr)){
                    dt.createDate = sdf.parse(createStr);
                }
                // Uses the requested tag code, which equals the stored one because the filter
                // matched it.
                dt.tagCode = tagCode;
                dt.id = dt.title.hashCode();
                list.add(dt);
            }

        } catch (SQLiteException | ParseException e) {
            AnalyticsTracker.sendException(getApplicationContext(), "", "", e);
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Names the cloud data table; the queue queries write cloud_download_queue_table out directly.
     */
    private String getTable() {
        return "CLOUD_DATA_TABLE";
    }

    /**
     * The leading and trailing spaces let the clause sit between others. It is always appended
     * after the TYPE condition.
     */
    private String getTableFilter(String tagCode) {
        // quotes are doubled so the tag code stays inside the SQL literal
        return " and tag_code = '"+(tagCode == null ? null : tagCode.replace("'", "''"))+"' ";
    }
}
