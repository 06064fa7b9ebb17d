package com.fenvilix.core.datatransfer.lib.content.categories;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.fenvilix.core.datatransfer.lib.content.PhoneProviders;
import com.fenvilix.core.datatransfer.lib.content.dto.SmsItem;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmsContentTest
{
	@Test
	public void aMessageSentAsXmlIsSavedAsTheSameMessage() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();
		shadowOf(context).grantPermissions(Manifest.permission.READ_SMS);
		PhoneProviders.install();
		ContentValues row = new ContentValues();
		row.put("address", "+447700900123");
		row.put("body", "Tom & Jerry <3 </Body> naïve");
		row.put("date", 1500000000123L);
		row.put("type", 2);
		row.put("read", 1);
		context.getContentResolver().insert(Uri.parse("content://sms"), row);

		SmsContent sms = new SmsContent(context);
		Cursor cursor = sms.open();
		IMetaData sent = sms.getMetaData(cursor, 0);
		cursor.close();
		assertEquals(sent.getData().getBytes("UTF-8").length, sent.getFileSize());

		// what the receiving phone does with the text it read
		new SmsItem(sent.getData()).save(context);

		cursor = sms.open();
		assertEquals(2, cursor.getCount());
		IMetaData restored = sms.getMetaData(cursor, 1);
		cursor.close();
		assertEquals(sent.getData(), restored.getData());
		assertEquals(sent.getMd5(), restored.getMd5());
		assertEquals("+447700900123", restored.getDisplayName());
	}
}
