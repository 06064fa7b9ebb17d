/*
 * Pull-to-refresh for the dashboard list: onRefresh fetches the config with GetConfigTask and, on
 * success, stops the spinner and raises IRedrawEvent, which DashboardPlugin's listener turns into
 * a rebuild; on failure it shows a connection error and stops the spinner. autoStart decides
 * whether a refresh should start without a swipe.
 */
package com.fenvilix.framework.hub.dashboard.extensions;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.AbstractRefreshPlugin;

public class RefreshDashBoardPlugin extends AbstractRefreshPlugin {

    static final String AUTO_REFRESH_DONE = "AUTO_REFRESH_DONE";
    /**
     * One hour: 60 × 60 × 1000 = 3,600,000 ms.
     */
    static final long AUTO_REFRESH_INTERVAL_MILLIS = 60 * 60 * 1000L;

    @Override
    public void onRefresh() {

        final PlayerActivity playerActivity = getPlayerActivity();
        if (playerActivity != null) {
            final Context context = playerActivity.getApplicationContext();
            new GetConfigTask(context).execute(
                    new ITaskHandler() {
                        @Override
                        public void succeed() {
                            SwipeRefreshLayout layout = getSwipeRefreshLayout();
                            // With no layout left, the redraw event is not raised either, so the
                            // view is not rebuilt.
                            if (layout != null) {
                                layout.setRefreshing(false);
                                Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
                            }
                        }

                        @Override
                        public void fail() {
                            SwipeRefreshLayout layout = getSwipeRefreshLayout();
                            if (layout != null) {
                                SnackBarProvider.showSnackBar(getPlayerActivity(), context.getString(R.string.common__failed_to_connect_error_generic));
                                layout.setRefreshing(false);
                            }
                        }
                    });
        }
    }

    @Override
    public boolean autoStart(Context context) {
        boolean triggerRefresh = false;
            PlayerActivity playerActivity = getPlayerActivity();
            // The flag is set before the age check, so each scratch pad gets one decision even
            // when it comes out false. A timestamp of 0 always triggers; one 30 minutes old gives
            // 1,800,000 ms, not above the interval, so no refresh; one 61 minutes old gives
            // 3,660,000 ms and triggers.
            if (playerActivity != null && !playerActivity.getScratchPad().containsKey(AUTO_REFRESH_DONE)) {
                playerActivity.getScratchPad().put(AUTO_REFRESH_DONE, true);
                PingTimeStamps timeData = new PingTimeStamps(context);
                triggerRefresh = (timeData.getSettingsTimestamp() == 0) || ((System.currentTimeMillis() - timeData.getSettingsTimestamp()) > AUTO_REFRESH_INTERVAL_MILLIS);
            }
        return triggerRefresh;
    }

    @Override
    public int getDecorateViewId() {
        // R.id.recyclerView names the view this plugin decorates.
        return R.id.recyclerView;
    }
}
