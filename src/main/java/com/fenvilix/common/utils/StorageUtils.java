package com.fenvilix.common.utils;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StorageUtils {
	public static final String TAG = "inhance.StorageUtils";

	public static String[] getStorageDirectories() {
		String[] storageDirectories = new String[0];
		BufferedReader bufReader = null;
		try {
			List<String> storages = new ArrayList<String>();
			bufReader = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = bufReader.readLine()) != null) {
				// Only lines that look like vfat, /mnt, /data/media or fuse mounts are considered.
				if (line.contains("vfat") || line.contains("/mnt") || line.contains("/data/media") || line.contains("/dev/fuse")) {
					StringTokenizer tokens = new StringTokenizer(line, " ");
					// Each /proc/mounts line is "device mountpoint type ...", so the second token
					// is the mount point.
					tokens.nextToken();
					String tmp = tokens.nextToken();
					if (tmp.equals(Environment.getExternalStorageDirectory().getPath())) {
						storages.add(tmp);
					} else if (line.contains("/dev/block/vold") || line.contains("/dev/fuse") || line.contains("/storage/emulated")) {
						// Secure, asec, obb, legacy, device-mapper and tmpfs mounts are excluded.
						if (!line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb") && !line.contains("obb")
								&& !line.contains("legacy") && !line.contains("/dev/mapper") && !line.contains("tmpfs")) {
							storages.add(tmp);
						}
					}
				}
			}
			storageDirectories = new String[storages.size()];
			for (int i = 0; i < storages.size(); i++) {
				storageDirectories[i] = storages.get(i);
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} finally {
			try {
				if (bufReader != null) {
					bufReader.close();
				}
			} catch (IOException e) {
			}
		}

		// When no mount matched or reading failed, the primary external storage path is used
		// instead.
		if (storageDirectories.length <= 0) {
			// fall back to the primary external storage
			if (storageDirectories.length <= 0) {
				try {
					storageDirectories = new String[] { Environment.getExternalStorageDirectory().getAbsolutePath() };
				} catch (SecurityException ex) {
					Log.e(TAG, "No storage permissions");
				}

			}
		}
		return storageDirectories;
	}

	// Rounds the size of the data partition up to a storage size category.
	@SuppressWarnings("deprecation")
	public static String getStorage() {
		String retVal = "8GB";
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// The cast to long makes the multiplication 64-bit, so large partitions give correct byte
		// counts.
		long bytes = (long) stat.getBlockSize() * stat.getBlockCount();
		long megabytes = bytes / 1048576;
		// Integer division truncates: 25.6 GB gives 25 and so "32GB"; up to 8 gives "8GB" and
		// above 64 always gives "128GB".
		long gigs = megabytes / 1024;
		if (gigs > 64) {
			retVal = "128GB";
		} else if (gigs > 32) {
			retVal = "64GB";
		} else if (gigs > 16) {
			retVal = "32GB";
		} else if (gigs > 8) {
			retVal = "16GB";
		}
		return retVal;
	}

}
