package com.fenvilix.common.upgrade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.stubs.server.BackendServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeEventReceiverTest
{
	static class Server extends BackendServer
	{
		synchronized JsonObject device(String tagCode)
		{
			return devices.get(tagCode);
		}
	}

	@Test
	public void upgradedAppUploadsTheDeviceModel() throws Exception
	{
		Server server = new Server();
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		SettingsAdapter settings = new SettingsAdapter(app);
		settings.setServerUrl(server.getUrl());
		// The device is on the server, with its keys
		new TagCodeTask(app).execute(new ITaskHandler()
		{
			@Override
			public void succeed()
			{
			}

			@Override
			public void fail()
			{
			}
		});
		String tagCode = "";
		for (int i = 0; i < 250 && tagCode.isEmpty(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			tagCode = settings.getTagCode();
		}

		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		JsonObject device = server.device(tagCode);
		for (int i = 0; i < 250 && !device.has("DeviceModel"); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop();

		assertTrue(device.toString(), device.has("DeviceModel") && device.get("DeviceModel").toString().contains(Build.MODEL));
		// and the ping is started again
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
