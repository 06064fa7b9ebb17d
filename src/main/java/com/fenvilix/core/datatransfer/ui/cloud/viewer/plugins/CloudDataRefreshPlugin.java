/*
 * Drives the pull-to-refresh control over the cloud viewer's recycler view. onRefresh reads the
 * tag code and content type from the hosting player activity and syncs remote items on a
 * background task. On success it records the sync time and raises a fetch event, and in every case
 * it then stops the refresh indicator. autoStart decides whether to refresh on attach by comparing
 * the stored sync time for the same content type and tag code against a twelve-hour interval, so
 * the two methods share the time kept in CloudRefreshPrefs.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.plugins;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudRemoteSync;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.state.CloudRefreshPrefs;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.ViewerUtils;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.events.ViewerEvents;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.AbstractRefreshPlugin;

public class CloudDataRefreshPlugin extends AbstractRefreshPlugin {

    /**
     * Twelve hours in milliseconds: 1000 * 60 * 60 * 12 = 43,200,000, which fits in an int before
     * widening to long.
     */
    private static final long AUTO_REFRESH_INTERVAL_MILLIS = 1000 * 60 * 60 * 12;

    /**
     * Declare a method that will be executed when the user performs the Refresh gesture.
     */
    @Override
    public void onRefresh() {
        PlayerActivity activity = getPlayerActivity();
        if (activity != null) {
            final String tagCode = ViewerUtils.getTagCode(activity);
            final ContentType contentType = ViewerUtils.getContentType(activity);
            // Without both values no task is started, so stop() is not reached from this method.
            if (tagCode != null && contentType != null) {

                new AsyncTask<Context, Void, Void>() {

                    // Copies of the captured values, set through setParams before execute, so
                    // doInBackground reads its own fields.
                    String tagCode;
                    ContentType contentType;

                    AsyncTask<Context, Void, Void> setParams(String tagCode, ContentType contentType) {
                        this.tagCode = tagCode;
                        this.contentType = contentType;
                        return this;
                    }

                    @Override
                    protected Void doInBackground(Context... params) {
                        // This is the application context passed to execute, so the background
                        // work holds no activity reference.
                        Context context = params[0];
                        // The sync time is saved and the fetch event raised only when the sync
                        // reports success; a false result keeps the previous time, so autoStart
                        // may still trigger later.
                        if (CloudRemoteSync.syncRemoteItems(context, tagCode, contentType)) {
                            CloudRefreshPrefs prefs = new CloudRefreshPrefs(context);
                            prefs.setCloudSyncTime(contentType, tagCode);
                            ViewerEvents.getInstance(context).raisefetchEvent(contentType);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Runs on the main thread after the background step and ends the refresh
                        // whether or not the sync succeeded.
                        stop();
                    }
                }.setParams(tagCode, contentType).execute(activity.getApplicationContext());
            }
        }
    }

    /**
     * Should auto-refresh start as soon as plugin is added?
     * <p>
     * The automatic starting of a refresh requires the application's context loaded in case
     * there's a need to look-up preferences.
     *
     * @param context - Application context
     * @return true to start automatic refresh immediately
     */
    @Override
    public boolean autoStart(Context context) {

        boolean autoStart = false;
        PlayerActivity activity = getPlayerActivity();
        if (activity != null) {
            final String tagCode = ViewerUtils.getTagCode(activity);
            final ContentType contentType = ViewerUtils.getContentType(activity);
            if (contentType != null && tagCode != null) {
                CtxSettingsAdapter ctxSettingsAdapter = new CtxSettingsAdapter(context);
                // There is no auto refresh when the viewed tag code equals the one in
                // CtxSettingsAdapter; its getTagCode() must return non-null or this call throws.
                if (!ctxSettingsAdapter.getTagCode().equals(tagCode)) {
                    CloudRefreshPrefs prefs = new CloudRefreshPrefs(context);
                    long lastCloudSyncTime = prefs.getCloudSyncTime(contentType, tagCode);
                    // A stored time of 0 means never synced. Example: a sync 13 hours ago gives
                    // 46,800,000 > 43,200,000, so true; a sync 11 hours ago gives 39,600,000, so
                    // false.
                    autoStart = lastCloudSyncTime == 0 || System.currentTimeMillis() - lastCloudSyncTime > AUTO_REFRESH_INTERVAL_MILLIS;
                }
            }
        }
        return autoStart;
    }

    /**
     * @return ID of the view decorated by the refresh control.
     */
    @Override
    public int getDecorateViewId() {
        return R.id.recyclerView;
    }
}
