package com.fenvilix.core.datatransfer.feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.FileListWS;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.QuotaWS;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.CloudItemDTO;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.QuotaDTO;
import com.fenvilix.core.datatransfer.lib.content.PhoneProviders;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDownloadQueueDao;
import com.fenvilix.core.datatransfer.lib.database.dao.ViewDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudDownloadItem;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudDownloadService;
import com.fenvilix.core.datatransfer.lib.utils.FileUtils;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;
import com.fenvilix.stubs.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CloudTransferFeatureTest
{
	private final BackendServer server = new BackendServer();
	private Application app;
	private ISettings settings;
	private int startId;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		settings = Hub.getSettings(app);
		String url = server.start();
		settings.setServerUrl(url);
		server.putCustomer("brand", "{}", "{\"Components\": [{\"Name\": \"Core\", \"Enabled\": true},"
				+ " {\"Name\": \"DataBackup\", \"Enabled\": true, \"Properties\": {\"CloudbackupUrl\": \"" + url + "\", \"BackupProviders\": [\"GoogleDrive\"]}}]}", null);
		DeviceDTO device = new DeviceDTO();
		device.setCustomer("brand");
		DeviceAccessDTO access = new CreateDeviceService(app).post(device);
		settings.setTagCode(access.getTagCode());
		new KeysAdapter(app).setDeviceKey(access.getAccessTokenDTO().getKey());
		new KeysAdapter(app).setDeviceSecret(access.getAccessTokenDTO().getSecret());

		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PhoneProviders.install();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void anUploadPastTheQuotaStopsTheBackupAsStorageFull() throws Exception
	{
		addImage("beach.jpg", new byte[64]);
		fetchConfig();
		server.setCloudQuota(settings.getTagCode(), 10);
		CtxSettingsAdapter cloud = new CtxSettingsAdapter(app);
		cloud.setCloudServerAuthCode("server-auth-code");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		cloud.setCloudCategoryEnabled(ContentType.Images, true);
		runServicesUntil(() -> shadowOf(notifications).getNotification(32131) != null);

		assertTrue(cloud.isCloudStorageFull());
		assertEquals(0, new FileListWS(app).listFiles(settings.getTagCode()).size());
		assertEquals(10L, (long) new QuotaWS(app).fetchQuota().quotaRemainder);
	}

	private void addImage(String name, byte[] photo) throws Exception
	{
		File image = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(image))
		{
			out.write(photo);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		row.put(MediaStore.MediaColumns.DATA, image.getPath());
		row.put(MediaStore.MediaColumns.DATE_ADDED, 1500000000L);
		row.put(MediaStore.MediaColumns.DATE_MODIFIED, 1500000000L);
		row.put(MediaStore.MediaColumns.SIZE, photo.length);
		row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	@Test
	public void anEnabledBackupUploadsAnImageAndAContactThatARestoreBringsBack() throws Exception
	{
		byte[] photo = "not really a jpeg, but bytes all the same".getBytes("UTF-8");
		addImage("beach.jpg", photo);
		addContact("Zoë");

		// the config enables DataBackup and carries the cloud server; the account has signed in
		fetchConfig();
		assertNotNull(FeatureCollection.getInstance(app).getFeature(CloudTransferFeature.ID));
		CtxSettingsAdapter cloud = new CtxSettingsAdapter(app);
		assertEquals(server.getUrl(), cloud.getCloudApiServer());
		cloud.setCloudServerAuthCode("server-auth-code");

		// switching the categories on runs the backup
		cloud.setCloudCategoryEnabled(ContentType.Images, true);
		cloud.setCloudCategoryEnabled(ContentType.Contacts, true);
		runServicesUntil(() -> new ViewDao(app).getView(ContentType.Images, ViewDao.ViewType.Cloud, settings.getTagCode(), ViewDao.OrderBy.Date).size() == 1
				&& new ViewDao(app).getView(ContentType.Contacts, ViewDao.ViewType.Cloud, settings.getTagCode(), ViewDao.OrderBy.Date).size() == 1);
		assertEquals(2, new FileListWS(app).listFiles(settings.getTagCode()).size());

		List<CloudItemDTO> listed = new FileListWS(app).listFiles(settings.getTagCode(), ContentType.Images);
		assertEquals(1, listed.size());
		assertEquals("beach.jpg", listed.get(0).meta.get("x-inhance-filename"));
		assertArrayEquals(photo, server.getCloudFile(settings.getTagCode(), listed.get(0).md5));
		QuotaDTO quota = new QuotaWS(app).fetchQuota();
		long contactSize = new FileListWS(app).listFiles(settings.getTagCode(), ContentType.Contacts).get(0).size;
		assertEquals(photo.length + contactSize, (long) quota.quotaUsed);

		// on a phone without them, a restore of what the viewer lists downloads both back
		app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
		app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		app.getContentResolver().delete(ContactsContract.Contacts.CONTENT_URI, null, null);
		app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, null, null);
		restore(ContentType.Images);
		restore(ContentType.Contacts);
		final File restored = FileUtils.getFile(ContentType.Images, "beach.jpg");
		runServicesUntil(() -> restored.exists() && restored.length() == photo.length && contactNamed("Zoë"));
		assertArrayEquals(photo, Files.readAllBytes(restored.toPath()));
	}

	private void addContact(String name)
	{
		long raw = android.content.ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
		values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	private boolean contactNamed(String name)
	{
		try (Cursor cursor = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, "display_name = ?", new String[] {name}, null))
		{
			return cursor.getCount() == 1;
		}
	}

	/** What the viewer's "Download" does with the rows it lists. */
	private void restore(ContentType type)
	{
		for (ViewData view : new ViewDao(app).getView(type, ViewDao.ViewType.Cloud, settings.getTagCode(), ViewDao.OrderBy.Date))
		{
			CloudDownloadItem item = new CloudDownloadItem();
			item.type = view.type;
			item.md5 = view.md5;
			item.title = view.title;
			item.size = view.size;
			item.createDate = view.createDate;
			item.tagCode = settings.getTagCode();
			item.name = view.name;
			new CloudDownloadQueueDao(app).insert(item);
		}
		CloudDownloadService.startDownload(app, type);
	}

	private void fetchConfig() throws Exception
	{
		final AtomicBoolean done = new AtomicBoolean();
		new GetConfigTask(app).execute(new ITaskHandler()
		{
			@Override
			public void succeed()
			{
				done.set(true);
			}

			@Override
			public void fail()
			{
			}
		});
		for (int i = 0; i < 500 && !done.get(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.get());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Robolectric only records started services: this starts the data-transfer ones (others are dropped) until the condition holds. */
	@SuppressWarnings("unchecked")
	private void runServicesUntil(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 2000; i++)
		{
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null)
			{
				String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
				if (name.startsWith("com.fenvilix.core.datatransfer."))
					Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create().startCommand(0, ++startId);
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
