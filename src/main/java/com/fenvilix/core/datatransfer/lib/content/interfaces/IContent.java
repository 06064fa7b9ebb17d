/*
 * Declares a cursor-based source for one content type: open returns a cursor, optionally filtered
 * and sorted, and the per-row methods read key, path, name, date, metadata, data stream and stats
 * from it.
 */
package com.fenvilix.core.datatransfer.lib.content.interfaces;

import android.database.Cursor;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;

import java.io.InputStream;
import java.util.Date;

/**
 * Defines multiple operations in order to deal with different variations of data from
 * various structures.
 */
public interface IContent
{
    Cursor open();
	Cursor open(String selection, String[] selectionArgs,
                String sortOrder);

    long getKey(Cursor cur);

    String getFilePath(Cursor cur);

    String getDisplayName(Cursor cur);

    IMetaData getMetaData(Cursor cur, int MAX_FILE_SIZE);

    IMetaData getMetaData(long id);

    Date getCreateDate(Cursor cur);

    InputStream getData(Cursor cur, int id);

    IContentStats getStats(Cursor cur);

    ContentType getContentType();
}
