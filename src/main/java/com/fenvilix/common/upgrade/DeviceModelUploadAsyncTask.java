package com.fenvilix.common.upgrade;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.DeviceModelService;
import com.fenvilix.framework.webservices.core.dto.DeviceModel;

import retrofit.RetrofitError;

/**
 * Uploads this device's model to the server in the background and reports true only when the
 * server answered 200.
 */
public class DeviceModelUploadAsyncTask extends AsyncTask<Void, Void, Boolean> {

	SettingsAdapter settings;
	Context context;
	PowerManager.WakeLock wakeLock;

	public DeviceModelUploadAsyncTask(Context context) {
		super();
		this.context = context;
		settings = new SettingsAdapter(context);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DeviceModelUpload");
	}

	/**
	 * Same as the other constructor, but uses the given settings instead of building them from the
	 * context.
	 */
	public DeviceModelUploadAsyncTask(Context context, SettingsAdapter settings) {
		super();
		this.context = context;
		this.settings = settings;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DeviceModelUpload");
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// A partial wake lock keeps the CPU running while the upload and its retry pauses are in
		// progress.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		// Without a tag code nothing is uploaded and the result is false.
		if (!TextUtils.isEmpty(settings.getTagCode())) {
			int response = 0;
			DeviceModel model = new DeviceModel(context);
			DeviceModelService service = new DeviceModelService(context, settings);
			long sleepTime = 1000;
			int tryTimes = 0;
			// every attempt counts toward the limit of five
			while (response != 200 && tryTimes++ < 5) {
				try {
					response = (service.put(model));
				} catch (RetrofitError error) {
					Log.e("uploadDeviceModel", error.toString());
					pauseFor(sleepTime);
					sleepTime *= 2;
				}
			}
			if(wakeLock.isHeld()) wakeLock.release();
			return (response == 200);
		} else {
			if(wakeLock.isHeld()) wakeLock.release();
			return false;
		}
	}

	private void pauseFor(long milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch (InterruptedException e) {
			Log.e("uploadDeviceModel", e.toString());
		}
	}
}
