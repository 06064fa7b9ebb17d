/*
 * Stores the last sync times as epoch milliseconds in a private preferences file. Each setter
 * stamps the current time and commits synchronously; each getter returns 0 when no time has been
 * stored.
 */
package com.fenvilix.core.datatransfer.lib.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;

public class CloudRefreshPrefs {
    private Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Resources resources;

    public CloudRefreshPrefs(Context context) {
        this.context = context.getApplicationContext();
        // Uses the passed context, not the application context kept above; both resolve to the
        // same named file.
        this.prefs = context.getSharedPreferences("CloudRefreshPrefsFile", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
        this.resources = context.getResources();
    }

    public long getCloudSyncTime(ContentType type, String path) {

        // Keys are per type and path; for example, type Images and path "/DCIM" give
        // "CLOUD_SYNC_Images_/DCIM".
        return prefs.getLong("CLOUD_SYNC_" + type.name() + "_" + path, 0);
    }

    public CloudRefreshPrefs setCloudSyncTime(ContentType type, String path) {

        // commit writes to disk before returning, so callers on the main thread wait for the
        // write.
        editor.putLong("CLOUD_SYNC_" + type.name() + "_" + path, System.currentTimeMillis()).commit();

        return this;
    }

    public long getUserDevicesSyncTime() {

        return prefs.getLong("USER_DEVICES_SYNC", 0);
    }

    public CloudRefreshPrefs setUserDevicesSyncTime() {

        editor.putLong("USER_DEVICES_SYNC", System.currentTimeMillis()).commit();

        return this;
    }
}
