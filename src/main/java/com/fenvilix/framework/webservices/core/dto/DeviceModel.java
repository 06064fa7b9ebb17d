/*
 * Captures device facts at construction: manufacturer, model, network operator name and a
 * storage-size bucket. The context is transient, so serialization carries only the four strings.
 * The public getters query the system again on each call rather than returning the stored fields.
 */
package com.fenvilix.framework.webservices.core.dto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.fenvilix.common.utils.CharEncoding;

import java.io.Serializable;

@SuppressWarnings("unused")
@SuppressLint("NewApi")
public class DeviceModel implements Serializable {

	@SuppressWarnings("FieldCanBeLocal")
	private transient Context context;
	private String manufacturer;
	private String model;
	private String networkOperator;
	private String storage;

	public DeviceModel(Context context) {
		// Holds the application context rather than the one passed in; it must be set before
		// getNetworkOperator runs below.
		this.context = context.getApplicationContext();
		manufacturer = getManufacturer();
		model = getModel();
		networkOperator = getNetworkOperator();
		storage = getStorage();
	}

	public String getManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public String getModel() {
		return android.os.Build.MODEL;
	}

	public String getNetworkOperator() {
		TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		String networkOperator = tm.getNetworkOperatorName();
		// Falls back to the SIM operator on a null or empty name.
		if(networkOperator == null || networkOperator.length() == 0) {
			networkOperator = tm.getSimOperatorName();
		}
		// A null name becomes an empty string; a non-null one passes through
		// CharEncoding.replaceEscapeChars.
		networkOperator = (networkOperator == null) ? "" : CharEncoding.replaceEscapeChars(networkOperator);
		return networkOperator;
	}

	public String getStorage() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long bytesAvailable;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			long bytesPerBlock = stat.getBlockSizeLong();
			long blocksAvailable = stat.getBlockCountLong();
			// Uses the total block count, so the result is the size of the data partition, not its
			// free space.
			bytesAvailable = blocksAvailable * bytesPerBlock;
		} else {
			//noinspection deprecation
			long bytesPerBlock = stat.getBlockSize();
			//noinspection deprecation
			long blocksAvailable = stat.getBlockCount();
			// The int results are widened to long before multiplying, so large partitions do not
			// overflow int.
			bytesAvailable = blocksAvailable * bytesPerBlock;
		}
		// Integer division by 2^20 and then by 1024 truncates, so 31.9 GB becomes 31.
		long megAvailable = bytesAvailable / 1048576;
		long gigAvailable = megAvailable / 1024;

		String storage = "";
		// Comparisons are strict: 27 GB maps to "32GB", exactly 32 still maps to "32GB", anything
		// over 64 becomes "128GB", and anything up to 8 becomes "8GB".
		if (gigAvailable > 64) {
			storage = "128GB";
		} else if (gigAvailable > 32) {
			storage = "64GB";
		} else if (gigAvailable > 16) {
			storage = "32GB";
		} else if (gigAvailable > 8) {
			storage = "16GB";
		} else {
			storage = "8GB";
		}

		return storage;
	}
}
