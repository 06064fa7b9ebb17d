package com.fenvilix.core.datatransfer.lib.transfer.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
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

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.core.datatransfer.lib.content.PhoneProviders;
import com.fenvilix.core.datatransfer.lib.content.contacts.ContactService;
import com.fenvilix.core.datatransfer.lib.registry.ServiceRegistrar;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferMode;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.core.datatransfer.lib.stats.TransferResultsStats;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session.P2pSessionSetup;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup.P2pBackupConnectTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup.P2pBackupSelectionTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup.P2pBackupTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore.P2pRestoreConnectTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore.P2pRestoreTask;
import com.fenvilix.core.datatransfer.ui.p2p.dashboard.TransferSummaryCard;
import com.fenvilix.core.multidevice.features.DataTransferFeature;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Both phones run in this one process and share its Ioc, session and providers: the old phone's
 * server tasks and the new phone's client tasks talk over TLS on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pTransferTest
{
	private Application context;
	private final ExecutorService phones = Executors.newFixedThreadPool(2);

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(context).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_SMS, Manifest.permission.ACCESS_WIFI_STATE);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		PhoneProviders.install();
		Ioc.getInstance().clear();
		new ServiceRegistrar().registerServices(context);
	}

	@Test
	public void theOldPhoneSendsAContactAndAnSmsToTheNewPhone() throws Exception
	{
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

		// old phone: "old device" opens the TLS server; its QR code shows ip:port:password
		new P2pSessionSetup().initialiseSession(TransferType.Wifi, TransferMode.Backup);
		Session session = Ioc.getInstance().get(Session.class);
		Future<?> oldPhone = run(new P2pBackupConnectTask(), new P2pBackupSelectionTask(), new P2pBackupTask());
		long until = System.currentTimeMillis() + 10000;
		while (session.getPassword() == null && System.currentTimeMillis() < until) Thread.sleep(50);
		String qrText = session.getIpAddress() + ":" + session.getPort() + ":" + session.getPassword();
		assertTrue(qrText, qrText.startsWith("127.0.0.1:"));

		// new phone: the QR reader hands the scanned text in, then connect, pick everything, receive
		new P2pSessionSetup().initialiseSession(TransferType.Wifi, TransferMode.Restore);
		assertTrue(new P2pSessionSetup().applyConnectionString(qrText));
		Future<?> newPhone = run(new P2pRestoreConnectTask(), new P2pRestoreTask());
		newPhone.get(60, TimeUnit.SECONDS);
		oldPhone.get(60, TimeUnit.SECONDS);
		saveReceivedContacts();

		assertEquals(2, count(ContactsContract.Contacts.CONTENT_URI, "display_name = 'Ann'"));
		assertEquals(2, count(Uri.parse("content://sms"), "body = 'hi there'"));
		TransferResultsStats stats = new StateAdapter<TransferResultsStats>(context, TransferResultsStats.class,
				TransferResultsStats.StatsType.Wifi_Stats.toString()).getState(context);
		assertEquals(TransferResultsStats.Status.Success, stats.status);
		assertEquals(1, stats.contactNum);
		assertEquals(1, stats.smsNum);

		// the feature, enabled as the server config enables it, shows the last transfer on the dashboard
		Hub.getSettings(context).setFeatureState(ConfigFeature.DataTransfer, ConfigFeatureState.ENABLED);
		assertTrue(FeatureCollection.getInstance(context).getFeature("DataTransfer") instanceof DataTransferFeature);
		assertNotNull(TransferSummaryCard.getCard(context));
	}

	private Future<?> run(final SequenceTask... tasks)
	{
		return phones.submit(new Callable<Void>()
		{
			@Override
			public Void call() throws Exception
			{
				for (SequenceTask task : tasks) task.run();
				return null;
			}
		});
	}

	/** Delivers the ContactService starts, which Robolectric only records. */
	private void saveReceivedContacts() throws Exception
	{
		Method handle = ContactService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		Intent intent;
		while ((intent = shadowOf(context).getNextStartedService()) != null)
			if (ContactService.class.getName().equals(intent.getComponent().getClassName()))
				handle.invoke(Robolectric.buildService(ContactService.class, intent).create().get(), intent);
	}

	private int count(Uri uri, String where)
	{
		Cursor cursor = context.getContentResolver().query(uri, null, where, null, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}
}
