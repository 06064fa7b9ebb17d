package com.fenvilix.core.datatransfer.lib.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Robolectric has no contacts, media or SMS provider: this stands in for them in tests, with the
 * tables and columns that the transfer code reads and writes, in an in-memory database.
 */
public class PhoneProviders extends ContentProvider
{
	private SQLiteDatabase db;

	/**
	 * Registers one for each of the authorities "com.android.contacts", "media" and "sms".
	 */
	public static void install()
	{
		Robolectric.buildContentProvider(PhoneProviders.class).create(ContactsContract.AUTHORITY);
		Robolectric.buildContentProvider(PhoneProviders.class).create(MediaStore.AUTHORITY);
		Robolectric.buildContentProvider(PhoneProviders.class).create("sms");
	}

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		StringBuilder data = new StringBuilder();
		for (int i = 1; i <= 15; i++) data.append(", data").append(i);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, contact_last_updated_timestamp INTEGER)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, account_type TEXT, account_name TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT" + data + ")");
		for (String media : new String[] {"images", "video"})
			db.execSQL("CREATE TABLE " + media + " (_id INTEGER PRIMARY KEY, _display_name, _data, date_added, date_modified, _size, mime_type)");
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address, body, date, date_sent, type, read)");
		return true;
	}

	private static String table(Uri uri)
	{
		if ("sms".equals(uri.getAuthority())) return "sms";
		if (uri.getPath().contains("/images/")) return "images";
		if (uri.getPath().contains("/video/")) return "video";
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		String table = table(uri);
		values = new ContentValues(values);
		if (table.equals("sms") && uri.getPath().startsWith("/inbox")) values.put("type", 1);
		if (table.equals("raw_contacts")) values.put("contact_id", db.insert("contacts", "display_name", new ContentValues()));
		if (table.equals("data"))
		{
			// the provider links each data row to its contact and names the contact after it
			Cursor raw = db.query("raw_contacts", new String[] {"contact_id"}, "_id = ?", new String[] {values.getAsString("raw_contact_id")}, null, null, null);
			raw.moveToFirst();
			values.put("contact_id", raw.getLong(0));
			raw.close();
			if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype")))
				db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = ?", new Object[] {values.getAsString("data1"), values.getAsLong("contact_id")});
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}
}
