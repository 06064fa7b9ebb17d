package com.fenvilix.common.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.ping.PingTimer;

public class UpgradeEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Context appContext = context.getApplicationContext();
		String action = intent.getAction();
		if (action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			uploadAndStartPing(appContext);
		} else {
			// Other package broadcasts carry a "package:<name>" URI, so the scheme-specific part
			// is the package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			if (packageName.equalsIgnoreCase(appContext.getPackageName())) {
				uploadAndStartPing(appContext);
			}
		}
	}

	private void uploadAndStartPing(Context context) {
		new DeviceModelUploadAsyncTask(context).execute();
		PingTimer.start(context, 200L);
	}
}
