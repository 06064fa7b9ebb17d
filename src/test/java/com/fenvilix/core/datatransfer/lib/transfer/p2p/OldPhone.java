package com.fenvilix.core.datatransfer.lib.transfer.p2p;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.ui.p2p.backup.fragments.QRCodeFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferCompleteFragment;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.framework.player.PlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The old phone, run by P2pTransferTest in a process of its own: a contact, an SMS, two photos and a
 * video; it taps "old phone", prints the text of the QR code on its screen as a camera reads it, then
 * serves the new phone until its transfer is done or refused.
 */
@RunWith(RobolectricTestRunner.class)
public class OldPhone
{
	static final String QR = "QR code: ", DONE = "Old phone: transfer complete", REFUSED = "Old phone: transfer refused";

	private final Phone phone = new Phone();

	@After
	public void tearDown()
	{
		phone.stop();
	}

	@Test
	public void sends() throws Exception
	{
		P2pTransferTest.phone(phone);
		long raw = ContentUris.parseId(phone.app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues name = new ContentValues();
		name.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		name.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "Ann");
		phone.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
		ContentValues sms = new ContentValues();
		sms.put("address", "123");
		sms.put("body", "hi there");
		phone.app.getContentResolver().insert(Uri.parse("content://sms"), sms);
		P2pTransferTest.addMedia(phone.app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "photo.jpg", P2pTransferTest.PHOTO);
		P2pTransferTest.addMedia(phone.app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "old.jpg", P2pTransferTest.OLD_PHOTO);
		P2pTransferTest.addMedia(phone.app, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video".getBytes());

		PlayerActivity transfer = P2pTransferTest.chooseRole(phone, R.id.olddevice_btn);
		ImageView code = (ImageView) phone.waitForPart(transfer, QRCodeFragment.class).getView().findViewById(R.id.qrcode);
		phone.runServicesUntil(() -> code.getDrawable() != null);
		System.out.println(QR + Phone.readQrCode(code));
		System.out.flush();

		phone.runServicesUntil(() -> Phone.part(transfer) instanceof TransferCompleteFragment
				|| transfer.getSupportFragmentManager().findFragmentByTag("exceptionDialog") != null);
		System.out.println(Phone.part(transfer) instanceof TransferCompleteFragment ? DONE : REFUSED);
	}
}
