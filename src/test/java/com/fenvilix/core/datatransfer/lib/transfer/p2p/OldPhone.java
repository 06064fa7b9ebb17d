package com.fenvilix.core.datatransfer.lib.transfer.p2p;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferMode;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session.P2pSessionSetup;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup.P2pBackupConnectTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup.P2pBackupSelectionTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup.P2pBackupTask;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The old phone, run by P2pTransferTest in a process of its own: "old device" with a contact, an
 * SMS, two photos and a video; it prints the text of its QR code, then serves the new phone.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPhone
{
	static final String QR = "QR code: ";

	@Test
	public void sends() throws Exception
	{
		Application context = P2pTransferTest.phone();
		long raw = ContentUris.parseId(context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues name = new ContentValues();
		name.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Ann");
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
		ContentValues sms = new ContentValues();
		sms.put("address", "123");
		sms.put("body", "hi there");
		context.getContentResolver().insert(Uri.parse("content://sms"), sms);
		P2pTransferTest.addMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.jpg", P2pTransferTest.PHOTO);
		P2pTransferTest.addMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "old.jpg", P2pTransferTest.OLD_PHOTO);
		P2pTransferTest.addMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video".getBytes());

		new P2pSessionSetup().initialiseSession(TransferType.Wifi, TransferMode.Backup);
		Session session = Ioc.getInstance().get(Session.class);
		CompletableFuture<Void> serve = CompletableFuture.runAsync(() -> {
			try
			{
				new P2pBackupConnectTask().run();
				new P2pBackupSelectionTask().run();
				new P2pBackupTask().run();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		while (session.getPassword() == null && !serve.isDone()) Thread.sleep(50);
		// as QRCodeFragment encodes it
		System.out.println(QR + session.getIpAddress() + ":" + session.getPort() + ":" + session.getPassword());
		System.out.flush();
		serve.get(120, TimeUnit.SECONDS);
	}
}
