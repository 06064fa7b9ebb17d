package com.fenvilix.core.datatransfer.lib.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.content.tasks.md5.ImageMD5Task;
import com.fenvilix.core.datatransfer.lib.registry.ServiceRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentCollectionTest
{
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PhoneProviders.install();
		Ioc.getInstance().clear();
		new ServiceRegistrar().registerServices(context);

		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "beach.jpg", "image/jpeg", 1000);
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DOG.PNG", null, 2000);
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "party.mp4", "video/mp4", 5000);
		long raw = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues name = new ContentValues();
		name.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Ann");
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
		ContentValues sms = new ContentValues();
		sms.put("address", "123");
		sms.put("body", "hi");
		context.getContentResolver().insert(Uri.parse("content://sms"), sms);
	}

	private void media(Uri uri, String name, String mimeType, int size) throws Exception
	{
		File file = new File(context.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		row.put(MediaStore.MediaColumns.DATA, file.getPath());
		row.put(MediaStore.MediaColumns.DATE_ADDED, 1500000000L);
		row.put(MediaStore.MediaColumns.DATE_MODIFIED, 1500000000L);
		row.put(MediaStore.MediaColumns.SIZE, size);
		row.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		context.getContentResolver().insert(uri, row);
	}

	@Test
	public void eachCategoryCountsTheItemsOfItsProvider() throws Exception
	{
		shadowOf(context).grantPermissions(Manifest.permission.READ_SMS);
		ContentCollection collection = Ioc.getInstance().get(ContentCollection.class);

		ScanSummary summary = collection.getScanSummary();
		assertEquals(2, summary.getImages().getCount());
		assertEquals(3000, summary.getImages().getSize());
		assertEquals(1, summary.getVideos().getCount());
		assertEquals(5000, summary.getVideos().getSize());
		assertEquals(1, summary.getContacts().getCount());
		assertEquals(1, summary.getSms().getCount());

		// the checksums of the images are known after the MD5 task ran
		new ImageMD5Task().run();
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(new byte[2000])));
		assertTrue(collection.exists(md5));

		IContent images = collection.getContents().get(ContentType.Images);
		IMetaData png = images.getMetaData(images.open(), 1);
		assertEquals("DOG.PNG", png.getFileName());
		assertEquals("image/png", png.getMimeType());
		assertEquals(md5, png.getMd5());
		assertEquals(1500000000000L, png.getCreateDate().getTime());
	}

	@Test
	public void aCategoryWithoutItsPermissionIsLeftOutOfTheScan()
	{
		ScanSummary summary = Ioc.getInstance().get(ContentCollection.class).getScanSummary();
		assertNull(summary.getSms());
		assertEquals(1, summary.getContacts().getCount());
	}
}
