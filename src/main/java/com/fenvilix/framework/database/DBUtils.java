/*
 * Schema helper that tells whether a table already has a column with a given name.
 */
package com.fenvilix.framework.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {


    // Looks the column up in the rows returned by PRAGMA table_info(<table>)
    public static boolean columnExists(
            SQLiteDatabase db,
            String tableName,
            String columnName
    ) {
        boolean found = false;

        // The table name is joined into the statement as is. A result with no name column, or with
        // no rows as for a missing table, gives false. The match uses equals, so it is
        // case-sensitive.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        int index = cursor.getColumnIndex("name");
        if (index != -1 && cursor.moveToFirst()) {
            do {
                String columnNameTest = cursor.getString(index);
                if (columnNameTest.equals(columnName)) {
                    // we have found our desired column
                    found = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return found;
    }


}
