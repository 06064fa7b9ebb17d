package com.fenvilix.healthchecker.collection.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.upload.UploadService;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.stubs.server.BackendServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstalledUninstalledReceiverTest
{
	private static final String NOTES = "com.example.notes";

	private final BackendServer server = new BackendServer();
	private Application context;

	@Before
	public void setUp() throws Exception
	{
		context = RuntimeEnvironment.getApplication();
		String url = server.start();
		Hub.getSettings(context).setServerUrl(url).setDiagnosticsUrl(url).setTagCode("HC10");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void installedThenRemovedAppIsReportedToTheServer() throws Exception
	{
		PackageInfo notes = new PackageInfo();
		notes.packageName = NOTES;
		notes.versionName = "2.1";
		notes.applicationInfo = new ApplicationInfo();
		notes.applicationInfo.packageName = NOTES;
		shadowOf(context.getPackageManager()).installPackage(notes);

		send(Intent.ACTION_PACKAGE_ADDED);
		JsonObject app = server.getDiagnostics("HC10").getAsJsonObject("Apps").getAsJsonObject(NOTES);
		assertEquals("2.1", app.get("VersionName").getAsString());

		shadowOf(context.getPackageManager()).deletePackage(NOTES);
		send(Intent.ACTION_PACKAGE_REMOVED);
		JsonObject uploaded = server.getDiagnostics("HC10");
		assertFalse(uploaded.getAsJsonObject("Apps").has(NOTES));
		assertEquals(NOTES, uploaded.getAsJsonArray("Uninstalls").get(0).getAsJsonObject().get("PackageName").getAsString());
		assertTrue(uploaded.getAsJsonArray("Uninstalls").get(0).getAsJsonObject().has("UninstallDate"));
	}

	/**
	 * Hands the package broadcast to the receiver (Robolectric doesn't match the manifest filter's
	 * package scheme), then runs the upload queue until it is empty.
	 */
	private void send(String action) throws Exception
	{
		UploadDao queue = new UploadDao(context);
		int before = queue.count();
		new AppInstalledUninstalledReceiver().onReceive(context, new Intent(action, Uri.parse("package:" + NOTES)));
		for (int i = 0; i < 100 && queue.count() == before; i++)
			idle();
		assertEquals(before + 1, queue.count());
		Robolectric.buildIntentService(UploadService.class).create().handleIntent();
		for (int i = 0; i < 100 && queue.count() > 0; i++)
			idle();
		assertEquals(0, queue.count());
	}

	private static void idle() throws InterruptedException
	{
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
