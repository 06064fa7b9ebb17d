package com.fenvilix.core.datatransfer.lib.transfer.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.fenvilix.SecondPhone;
import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.datatransfer.lib.content.PhoneProviders;
import com.fenvilix.core.datatransfer.lib.content.contacts.ContactService;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.tasks.CalcMD5Task;
import com.fenvilix.core.datatransfer.lib.registry.ServiceRegistrar;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferService;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers.CtxEventException;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferMode;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.core.datatransfer.lib.stats.TransferResultsStats;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session.P2pSessionSetup;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore.P2pRestoreConnectTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore.P2pRestoreTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore.P2pScanCompleteTask;
import com.fenvilix.core.datatransfer.ui.p2p.dashboard.TransferSummaryCard;
import com.fenvilix.core.multidevice.features.DataTransferFeature;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The new phone (this test) receives from the old phone, which runs as a second app in its own
 * process ({@link OldPhone}); they meet over TLS on 127.0.0.1 through the text of the old phone's QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pTransferTest
{
	static final byte[] PHOTO = "new photo bytes".getBytes(), OLD_PHOTO = "photo both phones have".getBytes();

	private Application context;
	private Process oldPhone;
	private final StringBuffer oldPhoneOutput = new StringBuffer();

	/** One phone: Wi-Fi at 127.0.0.1, contacts/media/SMS providers, permissions, the area's services. */
	static Application phone() throws Exception
	{
		Application context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_SMS, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		PhoneProviders.install();
		Ioc.getInstance().clear();
		new ServiceRegistrar().registerServices(context);
		return context;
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
		context = phone();
		new P2pSessionSetup().initialiseSession(TransferType.Wifi, TransferMode.Restore);
	}

	@After
	public void tearDown()
	{
		if (oldPhone != null) oldPhone.destroyForcibly();
	}

	@Test
	public void theNewPhoneReceivesTheChosenCategoriesAndSkipsWhatItHas() throws Exception
	{
		addMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "mine.jpg", OLD_PHOTO);

		// the QR reader hands the scanned text in; the wait screen computes local MD5s and connects
		assertTrue(new P2pSessionSetup().applyConnectionString(startOldPhone()));
		new CalcMD5Task().run();
		runStartedServices();
		new P2pRestoreConnectTask().run();

		// selection screen: contacts, SMS and images ticked, videos not
		Session session = Ioc.getInstance().get(Session.class);
		ScanSummary offered = session.getScanSummary(), chosen = new ScanSummary();
		assertEquals(1, offered.getVideos().getCount());
		chosen.setContacts(offered.getContacts());
		chosen.setSms(offered.getSms());
		chosen.setImages(offered.getImages());
		session.setScanSummary(chosen);
		new P2pScanCompleteTask().run();
		new P2pRestoreTask().run();
		runStartedServices();
		assertTrue(oldPhone.waitFor(60, TimeUnit.SECONDS));
		assertEquals(oldPhoneOutput.toString(), 0, oldPhone.exitValue());

		assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI, "display_name = 'Ann'"));
		assertEquals(1, count(Uri.parse("content://sms"), "body = 'hi there'"));
		assertArrayEquals(PHOTO, Files.readAllBytes(received(Environment.DIRECTORY_PICTURES, "photo.jpg").toPath()));
		assertFalse(received(Environment.DIRECTORY_PICTURES, "old.jpg").exists());
		assertFalse(received(Environment.DIRECTORY_MOVIES, "clip.mp4").exists());
		TransferResultsStats stats = new StateAdapter<TransferResultsStats>(context, TransferResultsStats.class,
				TransferResultsStats.StatsType.Wifi_Stats.toString()).getState(context);
		assertEquals(TransferResultsStats.Status.Success, stats.status);
		assertEquals(1, stats.contactNum);
		assertEquals(1, stats.smsNum);
		assertEquals(1, stats.imageNum);
		assertEquals(1, stats.imagesSkipped);

		// the feature, enabled as the server config enables it, shows the last transfer on the dashboard
		Hub.getSettings(context).setFeatureState(ConfigFeature.DataTransfer, ConfigFeatureState.ENABLED);
		assertTrue(FeatureCollection.getInstance(context).getFeature("DataTransfer") instanceof DataTransferFeature);
		assertNotNull(TransferSummaryCard.getCard(context));
	}

	@Test
	public void theOldPhoneRefusesAWrongPassword() throws Exception
	{
		String qrText = startOldPhone();
		assertTrue(new P2pSessionSetup().applyConnectionString(qrText.substring(0, qrText.lastIndexOf(':')) + ":wrong00x"));
		try
		{
			new P2pRestoreConnectTask().run();
			fail("connected with a wrong password");
		}
		catch (CtxEventException expected)
		{
		}
		assertTrue(oldPhone.waitFor(60, TimeUnit.SECONDS));
		assertTrue(oldPhoneOutput.toString(), oldPhoneOutput.indexOf("Invalid Password received from new Device") >= 0);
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

	/** Runs the service starts that Robolectric only records: transfer tasks and contact saves. */
	private void runStartedServices() throws Exception
	{
		Method handle = ContactService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		Intent intent;
		while ((intent = shadowOf(context).getNextStartedService()) != null)
			if (TransferService.class.getName().equals(intent.getComponent().getClassName()))
				((SequenceTask) ((Class<?>) intent.getSerializableExtra("sequence-task")).getDeclaredConstructor().newInstance()).run();
			else if (ContactService.class.getName().equals(intent.getComponent().getClassName()))
				handle.invoke(Robolectric.buildService(ContactService.class, intent).create().get(), intent);
	}

	private static File received(String folder, String name)
	{
		return new File(Environment.getExternalStoragePublicDirectory(folder), name);
	}

	private int count(Uri uri, String where)
	{
		Cursor cursor = context.getContentResolver().query(uri, null, where, null, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}
}
