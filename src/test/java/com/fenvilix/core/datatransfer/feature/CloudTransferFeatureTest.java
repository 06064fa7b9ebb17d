package com.fenvilix.core.datatransfer.feature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.FileListWS;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.QuotaWS;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.CloudItemDTO;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.QuotaDTO;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDownloadQueueDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudQueueDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudQueue;
import com.fenvilix.core.datatransfer.lib.stats.cloud.CloudStatsAlarmScheduler;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.ViewerUtils;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.core.datatransfer.lib.database.dao.ViewDao;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.utils.FileUtils;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.google.gson.JsonArray;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CloudTransferFeatureTest
{
	private final Phone phone = new Phone();
	private final Phone.Server server = phone.server;
	private Application app;
	private ISettings settings;
	private final List<ActivityController<PlayerActivity>> screens = new ArrayList<>();

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// a fresh process each test: the Ioc registrations of the last test are gone
		DataTransferSetup.initialised = false;
		settings = Hub.getSettings(app);
		phone.startCloud("{\"Name\": \"Core\", \"Enabled\": true},");
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@After
	public void tearDown()
	{
		// closed screens stop their cards' polling tasks, which would otherwise run into the next test
		for (ActivityController<PlayerActivity> screen : screens)
			screen.pause().stop().destroy();
		phone.stop();
	}

	@Test
	public void anUploadPastTheQuotaStopsTheBackupAsStorageFull() throws Exception
	{
		phone.addImage("beach.jpg", new byte[64]);
		phone.fetchConfig();
		server.setCloudQuota(settings.getTagCode(), 10);
		CtxSettingsAdapter cloud = new CtxSettingsAdapter(app);
		cloud.setCloudServerAuthCode("server-auth-code");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		cloud.setCloudCategoryEnabled(ContentType.Images, true);
		phone.runServicesUntil(() -> shadowOf(notifications).getNotification(32131) != null);

		assertTrue(cloud.isCloudStorageFull());
		assertEquals(0, new FileListWS(app).listFiles(settings.getTagCode()).size());
		assertEquals(10L, (long) new QuotaWS(app).fetchQuota().quotaRemainder);
	}

	@Test
	public void anEnabledBackupUploadsImagesSmallAndLargeAndAContactThatTheViewerRestores() throws Exception
	{
		byte[] photo = "not really a jpeg, but bytes all the same".getBytes("UTF-8");
		byte[] panorama = new byte[5 * 1024 * 1024 + 1];
		panorama[0] = 1;
		phone.addImage("beach.jpg", photo);
		phone.addImage("pano.jpg", panorama);
		addContact("Zoë");

		// the config enables DataBackup and carries the cloud server; the account has signed in
		phone.fetchConfig();
		assertNotNull(FeatureCollection.getInstance(app).getFeature(CloudTransferFeature.ID));
		CtxSettingsAdapter cloud = new CtxSettingsAdapter(app);
		assertEquals(server.getUrl(), cloud.getCloudApiServer());
		cloud.setCloudServerAuthCode("server-auth-code");

		// switching the categories on runs the backup: the small image in one PUT, the one past 5 MiB in a resumable session
		cloud.setCloudCategoryEnabled(ContentType.Images, true);
		cloud.setCloudCategoryEnabled(ContentType.Contacts, true);
		phone.runServicesUntil(() -> new ViewDao(app).getView(ContentType.Images, ViewDao.ViewType.Cloud, settings.getTagCode(), ViewDao.OrderBy.Date).size() == 2
				&& new ViewDao(app).getView(ContentType.Contacts, ViewDao.ViewType.Cloud, settings.getTagCode(), ViewDao.OrderBy.Date).size() == 1);
		assertEquals(3, new FileListWS(app).listFiles(settings.getTagCode()).size());

		List<CloudItemDTO> listed = new FileListWS(app).listFiles(settings.getTagCode(), ContentType.Images);
		assertEquals(2, listed.size());
		for (CloudItemDTO item : listed)
			assertArrayEquals("beach.jpg".equals(item.meta.get("x-inhance-filename")) ? photo : panorama, server.getCloudFile(settings.getTagCode(), item.md5));
		QuotaDTO quota = new QuotaWS(app).fetchQuota();
		long contactSize = new FileListWS(app).listFiles(settings.getTagCode(), ContentType.Contacts).get(0).size;
		assertEquals(photo.length + panorama.length + contactSize, (long) quota.quotaUsed);

		// on a phone without them, the viewer of each type restores what it lists: Restore, select all, Download
		app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
		app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		app.getContentResolver().delete(ContactsContract.Contacts.CONTENT_URI, null, null);
		app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, null, null);
		restoreFromViewer(ContentType.Images, 2);
		restoreFromViewer(ContentType.Contacts, 1);
		final File restored = FileUtils.getFile(ContentType.Images, "beach.jpg");
		final File restoredLarge = FileUtils.getFile(ContentType.Images, "pano.jpg");
		phone.runServicesUntil(() -> restored.length() == photo.length && restoredLarge.length() == panorama.length && contactNamed("Zoë"));
		assertArrayEquals(photo, Files.readAllBytes(restored.toPath()));
	}

	@Test
	public void anUploadTheServerRefusesStaysQueued() throws Exception
	{
		phone.addImage("beach.jpg", new byte[64]);
		phone.fetchConfig();
		server.refuseCloudUploads(500);
		CtxSettingsAdapter cloud = new CtxSettingsAdapter(app);
		cloud.setCloudServerAuthCode("server-auth-code");

		cloud.setCloudCategoryEnabled(ContentType.Images, true);
		phone.runServicesUntil(() -> {
			List<CloudQueue> queued = new CloudQueueDao(app).getItems(ContentType.Images, 0);
			return queued != null && queued.size() == 1 && queued.get(0).status == CloudQueue.Status.Failed;
		});

		assertEquals(0, new ViewDao(app).getView(ContentType.Images, ViewDao.ViewType.Cloud, settings.getTagCode(), ViewDao.OrderBy.Date).size());
		assertEquals(0, new FileListWS(app).listFiles(settings.getTagCode()).size());
	}

	@Test
	public void theViewerShowsDeviceFoldersFirstAndListsAnotherDevicesCloud() throws Exception
	{
		phone.fetchConfig();
		String tablet = server.device("Tablet", "T1");
		server.putCloudFile(tablet, ContentType.Images.getStorageCategory(), "cat.jpg", "image/jpeg", "meow".getBytes("UTF-8"));
		server.getDevice(settings.getTagCode()).addProperty("LastSeen", "2023-01-01T00:00:00.000Z");
		server.user("me@example.com", "secret", settings.getTagCode(), tablet);
		settings.setEmail("me@example.com");

		// the panel fetches the account's devices; with two, the Images card opens the device folders, this phone's first
		PlayerActivity panel = openPanel();
		phone.until(() -> new DeviceDao(app).count() == 2);
		PlayerActivity folders = tap(panel, ContentType.Images.getFriendlyName(app));
		List<String> names = new ArrayList<>();
		phone.until(() -> texts(folders.getWindow().getDecorView(), R.id.folder_name, names).size() == 2);
		assertEquals(Arrays.asList(settings.getTagCode(), "Tablet"), names);

		// the tablet's folder opens its viewer, which fetches that device's list from the cloud
		PlayerActivity viewer = tap(folders, "Tablet");
		assertEquals(tablet, ViewerUtils.getTagCode(viewer));
		assertEquals(ContentType.Images, ViewerUtils.getContentType(viewer));
		phone.until(() -> ViewerUtils.getTotalItems(viewer) == 1
				&& new ViewDao(app).getView(ContentType.Images, ViewDao.ViewType.Cloud, tablet, ViewDao.OrderBy.Date).size() == 1);
		assertEquals(new FileListWS(app).listFiles(tablet).get(0).md5, new ViewDao(app).getView(ContentType.Images, ViewDao.ViewType.Cloud, tablet, ViewDao.OrderBy.Date).get(0).md5);
	}

	@Test
	public void theStatsAlarmSendsTheCloudStatsToTheServer() throws Exception
	{
		// the feature start schedules the 12-hour stats alarm
		phone.fetchConfig();
		new CtxSettingsAdapter(app).setCloudCategoryEnabled(ContentType.Contacts, true);
		// the backup this starts is not what is checked here (and has no sign-in to run with)
		while (shadowOf(app).getNextStartedService() != null);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm statsAlarm = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (CloudStatsAlarmScheduler.UPLOAD_CLOUD_STATS_INTENT.getAction().equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				statsAlarm = alarm;
		assertNotNull(statsAlarm);
		assertEquals(AlarmManager.INTERVAL_HALF_DAY, statsAlarm.getIntervalMs());

		statsAlarm.operation.send();
		phone.runServicesUntil(() -> server.getCloudStats(settings.getTagCode()) != null);
		JsonArray sent = server.getCloudStats(settings.getTagCode());
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).getAsJsonObject().get("ContactsEnabled").getAsBoolean());
	}

	@Test
	public void theStatsAlarmIsScheduledAgainAfterTheFeatureIsShutDown() throws Exception
	{
		// shutDown cancels the uploads and the next initialise schedules them, in the same process
		CloudStatsAlarmScheduler scheduler = new CloudStatsAlarmScheduler(app);
		scheduler.scheduleUploads();
		scheduler.cancelUploads();
		scheduler.scheduleUploads();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		int statsAlarms = 0;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (CloudStatsAlarmScheduler.UPLOAD_CLOUD_STATS_INTENT.getAction().equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				statsAlarms++;
		assertEquals(1, statsAlarms);
	}

	/** Opens Cloud Backup from the hub, past its intro, as the dashboard card does. */
	private PlayerActivity openPanel() throws Exception
	{
		new CtxSettingsAdapter(app).setCloudIntro(false);
		assertTrue(Hub.getInstance(app).launch(CloudTransferFeature.ID));
		return next();
	}

	/** Waits for the player the app starts and starts it as the phone does (it is closed after the test). */
	private PlayerActivity next() throws Exception
	{
		Intent[] started = new Intent[1];
		phone.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(PlayerActivity.class.getName(), started[0].getComponent().getClassName());
		ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, started[0]).setup();
		screens.add(screen);
		phone.settle();
		return screen.get();
	}

	/** Taps the card showing the text and gives the player it opens. */
	private PlayerActivity tap(PlayerActivity activity, String text) throws Exception
	{
		View[] found = new View[1];
		phone.until(() -> (found[0] = Phone.find(activity.getWindow().getDecorView(), text)) != null);
		View view = found[0];
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		return next();
	}

	/** Restore from the viewer of a type: menu Restore, select all in the app bar, menu Download. */
	private void restoreFromViewer(ContentType type, int items) throws Exception
	{
		PlayerActivity viewer = tap(openPanel(), type.getFriendlyName(app));
		phone.until(() -> ViewerUtils.getTotalItems(viewer) == items);
		tapMenu(viewer, app.getString(R.string.common__restore));
		viewer.findViewById(R.id.selection).performClick();
		phone.until(() -> ViewerUtils.getSelectedItems(viewer).size() == items);
		tapMenu(viewer, app.getString(R.string.ctx__restore_download));
		phone.until(() -> new CloudDownloadQueueDao(app).count(type) == items);
		viewer.finish();
		phone.settle();
	}

	private void tapMenu(PlayerActivity activity, String title) throws Exception
	{
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (title.contentEquals(menu.getItem(i).getTitle()))
			{
				menu.performItemAction(menu.getItem(i), 0);
				phone.settle();
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	/** The texts of the views with the id, in screen order (the list is refilled). */
	private static List<String> texts(View root, int id, List<String> into)
	{
		into.clear();
		collect(root, id, into);
		return into;
	}

	private static void collect(View view, int id, List<String> into)
	{
		if (view.getId() == id && view instanceof TextView)
			into.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), id, into);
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

}
