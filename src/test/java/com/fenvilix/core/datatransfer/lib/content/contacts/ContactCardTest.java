package com.fenvilix.core.datatransfer.lib.content.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.PhoneProviders;
import com.fenvilix.core.datatransfer.lib.content.categories.ContactContent;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.registry.ServiceRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactCardTest
{
	private Application context;
	private ContactContent contacts;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		PhoneProviders.install();
		Ioc.getInstance().clear();
		new ServiceRegistrar().registerServices(context);
		contacts = new ContactContent(context);
	}

	private void data(long rawContact, String mimeType, Object... columns)
	{
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContact);
		values.put(Data.MIMETYPE, mimeType);
		for (int i = 0; i < columns.length; i += 2)
		{
			if (columns[i + 1] instanceof byte[]) values.put((String) columns[i], (byte[]) columns[i + 1]);
			else values.put((String) columns[i], String.valueOf(columns[i + 1]));
		}
		context.getContentResolver().insert(Data.CONTENT_URI, values);
	}

	private IMetaData read(int position)
	{
		Cursor cursor = contacts.open();
		try
		{
			return contacts.getMetaData(cursor, position);
		}
		finally
		{
			cursor.close();
		}
	}

	@Test
	public void aContactSentAsVCardIsRestoredAsTheSameContact() throws Exception
	{
		long raw = ContentUris.parseId(context.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
		data(raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Zoë Müller", StructuredName.GIVEN_NAME, "Zoë", StructuredName.FAMILY_NAME, "Müller");
		data(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+44 20 7946 0958", Phone.TYPE, Phone.TYPE_FAX_HOME);
		data(raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "07700 900123", Phone.TYPE, Phone.TYPE_CUSTOM, Phone.LABEL, "Boat");
		data(raw, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "zoe@example.com", Email.TYPE, Email.TYPE_WORK);
		data(raw, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "1 High St; Flat 2", StructuredPostal.CITY, "Bath", StructuredPostal.TYPE, StructuredPostal.TYPE_HOME);
		data(raw, Note.CONTENT_ITEM_TYPE, Note.NOTE, "line one\nline two");
		byte[] photo = new byte[300];
		for (int i = 0; i < photo.length; i++) photo[i] = (byte) i;
		data(raw, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, photo);

		IMetaData sent = read(0);
		// the receiver reads exactly this many bytes of the text
		assertEquals(sent.getData().getBytes("UTF-8").length, sent.getFileSize());

		// the receiving phone hands the text to the contact service
		ContactService.start(context, sent.getMd5(), sent.getData());
		Intent started;
		do started = shadowOf(context).getNextStartedService();
		while (!ContactService.class.getName().equals(started.getComponent().getClassName()));
		Robolectric.buildService(ContactService.class, started).create().get().onHandleIntent(started);

		IMetaData restored = read(1);
		assertEquals(sent.getData(), restored.getData());
		assertEquals(sent.getMd5(), restored.getMd5());
		assertEquals("Zoë Müller", restored.getDisplayName());
	}

	@Test
	public void aPhotoWhoseLengthIsNotAMultipleOfThreeIsSentWhole() throws Exception
	{
		long raw = ContentUris.parseId(context.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
		data(raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Ann");
		byte[] photo = new byte[301];
		for (int i = 0; i < photo.length; i++) photo[i] = (byte) (i + 1);
		data(raw, Photo.CONTENT_ITEM_TYPE, Photo.PHOTO, photo);

		String card = read(0).getData();
		int start = card.indexOf(";ENCODING=BASE64;JPEG:") + ";ENCODING=BASE64;JPEG:".length();
		String sent = card.substring(start, card.indexOf("\r\n\r\n", start)).replace("\r\n ", "");
		assertEquals(java.util.Base64.getEncoder().encodeToString(photo), sent);
	}

	@Test
	public void aVCardOfAnotherPhoneIsSavedOnceWhenItComesWithoutChecksum() throws Exception
	{
		String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Appleseed;John;;;\r\nFN:John Appleseed\r\n"
				+ "item1.TEL;type=CELL;type=VOICE;type=pref:+1 555 0100\r\nTEL;type=HOME;type=FAX:+1 555\r\n  0101\r\n"
				+ "EMAIL;type=INTERNET;type=WORK:john@example.com\r\n"
				+ "NOTE;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:Caf=C3=A9 at =\r\nnoon\r\nEND:VCARD\r\n";
		ContactRestorer restorer = new ContactRestorer(context);
		restorer.restore(card, null);
		restorer.restore(card, null);
		restorer.restore("not a card", null);

		Cursor cursor = contacts.open();
		assertEquals(1, cursor.getCount());
		cursor.close();
		String saved = read(0).getData();
		assertTrue(saved, saved.contains("N:Appleseed;John;;;\r\nFN:John Appleseed\r\n"));
		assertTrue(saved, saved.contains("TEL;CELL:+1 555 0100\r\nTEL;HOME;FAX:+1 555 0101\r\nEMAIL;WORK:john@example.com\r\n"));
		assertTrue(saved, saved.contains("NOTE;CHARSET=UTF-8:Café at noon\r\n"));
	}
}
