package com.fenvilix.core.datatransfer.lib.transfer.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.chilkatsoft.CkByteData;
import com.chilkatsoft.CkSocket;
import com.fenvilix.SecondPhone;
import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.dialogs.ExceptionDialog;
import com.fenvilix.core.datatransfer.lib.stats.TransferResultsStats;
import com.fenvilix.core.datatransfer.lib.content.PhoneProviders;
import com.fenvilix.core.datatransfer.lib.content.dto.ContentStats;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.ChunkReceiver;
import com.fenvilix.core.datatransfer.ui.p2p.main.fragments.DeviceSelectorFragment;
import com.fenvilix.core.datatransfer.ui.p2p.restore.fragments.QRReaderFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferCompleteFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferProgressFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferSelectionFragment;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import me.dm7.barcodescanner.zbar.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone-to-phone transfer through its screens: the new phone (this test) scans the QR code that the
 * old phone, a second app in its own process ({@link OldPhone}), shows; they meet over TLS on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pTransferTest
{
	static final byte[] PHOTO = "new photo bytes".getBytes(), OLD_PHOTO = "photo both phones have".getBytes();

	private final Phone phone = new Phone();
	private Process oldPhone;
	private final StringBuffer oldPhoneOutput = new StringBuffer();

	/**
	 * A phone with Data Transfer enabled as the server's config enables it: Wi-Fi at 127.0.0.1, the permissions,
	 * the contacts/media/SMS providers, and the app as the default SMS app.
	 */
	static Phone phone(Phone phone) throws Exception
	{
		phone.start("{}");
		Context context = phone.app;
		Hub.getSettings(context).setFeatureState(ConfigFeature.DataTransfer, ConfigFeatureState.ENABLED);
		Hub.getInstance(context).initialise();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_SMS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		PhoneProviders.install();
		return phone;
	}

	/** Opens Data Transfer as the dashboard card does, past its intro, and taps a role. */
	static PlayerActivity chooseRole(Phone phone, int role) throws Exception
	{
		Hub.getInstance(phone.app).launch("DataTransfer");
		phone.next(PlayerActivity.class).goNext();
		PlayerActivity transfer = phone.next(PlayerActivity.class);
		Phone.click(phone.waitForPart(transfer, DeviceSelectorFragment.class), role);
		return transfer;
	}

	/** A real file in DCIM, listed in the media store as the camera would list it. */
	static void addMedia(Context context, Uri store, String name, byte[] bytes) throws Exception
	{
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, file.getPath());
		row.put(MediaStore.MediaColumns.SIZE, bytes.length);
		row.put(MediaStore.MediaColumns.DATE_ADDED, 1700000000L);
		context.getContentResolver().insert(store, row);
	}

	@Before
	public void setUp() throws Exception
	{
		phone(phone);
	}

	@After
	public void tearDown()
	{
		if (oldPhone != null) oldPhone.destroyForcibly();
		phone.stop();
	}

	/** Taps the new-phone role and hands the reader the scan of the old phone's code, as ZBar does. */
	private PlayerActivity scan(String code) throws Exception
	{
		PlayerActivity transfer = chooseRole(phone, R.id.newdevice_btn);
		Result scan = new Result();
		scan.setContents(code);
		phone.waitForPart(transfer, QRReaderFragment.class).handleResult(scan);
		return transfer;
	}

	@Test
	public void theNewPhoneReceivesWhatItTicksAndSkipsWhatItHas() throws Exception
	{
		addMedia(phone.app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "mine.jpg", OLD_PHOTO);
		PlayerActivity transfer = scan(startOldPhone());

		// the selection screen offers what the old phone has; videos are unticked
		phone.runServicesUntil(() -> Phone.part(transfer) instanceof TransferSelectionFragment && Phone.part(transfer).getView() != null);
		TransferSelectionFragment selection = (TransferSelectionFragment) Phone.part(transfer);
		((ViewGroup) selection.getView().findViewById(R.id.video_category)).findViewById(R.id.dt_category_cb).performClick();
		Phone.click(selection, R.id.next_btn);
		phone.runServicesUntil(() -> Phone.part(transfer) instanceof TransferProgressFragment);
		phone.runServicesUntil(() -> Phone.part(transfer) instanceof TransferCompleteFragment);
		assertTrue(oldPhone.waitFor(60, TimeUnit.SECONDS));
		assertTrue(oldPhoneOutput.toString(), oldPhoneOutput.indexOf(OldPhone.DONE) >= 0);

		// the contacts service saves the contact in the background
		phone.runServicesUntil(() -> count(ContactsContract.Contacts.CONTENT_URI, "display_name = 'Ann'") == 1);
		assertEquals(1, count(Uri.parse("content://sms"), "body = 'hi there'"));
		assertArrayEquals(PHOTO, Files.readAllBytes(received(Environment.DIRECTORY_PICTURES, "photo.jpg").toPath()));
		assertFalse(received(Environment.DIRECTORY_PICTURES, "old.jpg").exists());
		assertFalse(received(Environment.DIRECTORY_MOVIES, "clip.mp4").exists());
		TransferResultsStats stats = new StateAdapter<TransferResultsStats>(phone.app, TransferResultsStats.class,
				TransferResultsStats.StatsType.Wifi_Stats.toString()).getState(phone.app);
		assertEquals(TransferResultsStats.Status.Success, stats.status);
		assertEquals(1, stats.imagesSkipped);
	}

	@Test
	public void aWrongPasswordIsRefusedOnBothPhones() throws Exception
	{
		String code = startOldPhone();
		PlayerActivity transfer = scan(code.substring(0, code.lastIndexOf(':')) + ":wrong00x");
		phone.runServicesUntil(() -> transfer.getSupportFragmentManager().findFragmentByTag("exceptionDialog") instanceof ExceptionDialog.ExceptionDialogFragment);
		assertTrue(oldPhone.waitFor(60, TimeUnit.SECONDS));
		assertTrue(oldPhoneOutput.toString(), oldPhoneOutput.indexOf(OldPhone.REFUSED) >= 0);
	}

	@Test
	public void aPhotoTheNewPhoneCannotSaveIsReadPastAndNotCounted() throws Exception
	{
		ScanSummary summary = new ScanSummary();
		ContentStats images = new ContentStats(ContentType.Images);
		images.setCount(1);
		images.setSize(PHOTO.length);
		summary.setImages(images);
		ProgressUpdater progress = new ProgressUpdater();
		progress.init(summary);
		progress.setType(ContentType.Images);
		// the old phone sends the photo's bytes; the new phone's folder for it is a file, so it can't be saved
		CkSocket socket = new CkSocket()
		{
			@Override
			public boolean ReceiveBytesN(long n, CkByteData out)
			{
				out.appendByteArray(Arrays.copyOf(PHOTO, (int) n));
				return true;
			}
		};
		File notAFolder = new File(phone.app.getFilesDir(), "not-a-folder");
		Files.write(notAFolder.toPath(), OLD_PHOTO);

		new ChunkReceiver(phone.app, progress).receiveFile(socket, new File(notAFolder, "photo.jpg").getPath(), PHOTO.length);
		assertEquals(0, progress.getProgressCollection().getProgress(ContentType.Images).getPosition());
		assertEquals(PHOTO.length, progress.getProgressCollection().getProgress(ContentType.Images).getReadBytes());
	}

	/** Starts the old phone's process and returns the text its QR code shows, ip:port:password. */
	private String startOldPhone() throws Exception
	{
		oldPhone = SecondPhone.of(OldPhone.class).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(oldPhone.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.contains(OldPhone.QR))
			oldPhoneOutput.append(line).append('\n');
		assertNotNull("the old phone showed no QR code:\n" + oldPhoneOutput, line);
		new Thread(() -> out.lines().forEach(l -> oldPhoneOutput.append(l).append('\n'))).start();
		return line.substring(line.indexOf(OldPhone.QR) + OldPhone.QR.length());
	}

	private static File received(String folder, String name)
	{
		return new File(Environment.getExternalStoragePublicDirectory(folder), name);
	}

	private int count(Uri uri, String where)
	{
		Cursor cursor = phone.app.getContentResolver().query(uri, null, where, null, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}
}
