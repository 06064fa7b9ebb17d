/*
 * Handles a pull-to-refresh on the device list: onRefresh finds the signed-in login, then fetches
 * and stores that user's devices on a background task. When the task finishes it stops the refresh
 * spinner and raises a redraw event on success or shows a connection error snackbar on failure.
 * The context field is set on each refresh and shared with the background work and its completion
 * callback.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.features.core.database.model.Login;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.AbstractRefreshPlugin;
import com.fenvilix.framework.webservices.core.v5.user.GetUserDevicesService;

public class RefreshDevicesPlugin extends AbstractRefreshPlugin {

    /**
     * Application context from the latest refresh, used by the background task and onPostExecute
     * so neither holds the activity itself.
     */
    Context context;

    @Override
    public void onRefresh() {
        final PlayerActivity activity = getPlayerActivity();
        // Without an attached player activity the refresh is ignored.
        if(activity == null) {
            return;
        }
        context = activity.getApplicationContext();
        final LoginDao loginDao = new LoginDao(context);
        final Login login = loginDao.getSignedIn();
        // With no signed-in login no task starts, and nothing in this method stops the refresh
        // indicator.
        if(login!= null) {
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Any exception from the service becomes false, which onPostExecute turns into
                    // the error snackbar.
                    try {
                        GetUserDevicesService getUserDevicesService = new GetUserDevicesService(context);
                        getUserDevicesService.store(login.email);
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
                    // If the refresh layout is gone, nothing further happens: no redraw event and
                    // no error message.
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (success) {
                            Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
                        } else {
                            SnackBarProvider.showSnackBar(getPlayerActivity(), context.getString(R.string.common__failed_to_connect_error_generic));
                        }
                    }
                }
            };
            task.execute();

        }
    }

    @Override
    public int getDecorateViewId() {
        return com.fenvilix.healthchecker.R.id.recyclerView;
    }

}
