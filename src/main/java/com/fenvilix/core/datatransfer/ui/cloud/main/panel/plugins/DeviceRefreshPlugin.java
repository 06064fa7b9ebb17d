/*
 * Refresh plugin that loads the user's device list from the web service into the local database
 * and records when that sync happened. autoStart reads that time and starts a refresh when the
 * last sync is more than an hour old, as long as a player activity is attached.
 */
package com.fenvilix.core.datatransfer.ui.cloud.main.panel.plugins;

import android.content.Context;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.state.CloudRefreshPrefs;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.AbstractRefreshPlugin;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.user.GetUserDevicesService;

import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceRefreshPlugin extends AbstractRefreshPlugin
{
	private static final long AUTO_REFRESH_INTERVAL_MILLIS = 1 * 60 * 60 * 1000;       // 1 hour
	
	
	@Override
	public void onRefresh()
	{
		final PlayerActivity activity = this.getPlayerActivity();
		if (activity != null)
		{
			final Context context = activity.getApplicationContext();
			
			new GetUserDevicesService(context).get(Hub.getSettings(context).getEmail(), new Callback<Set<DeviceDTO>>()
            { 
                @Override 
                public void success(Set<DeviceDTO> result, Response response)
                {
                    new Core().addDevices(context, result);
                    new CloudRefreshPrefs(context).setUserDevicesSyncTime();
                    // Both callbacks call stop, so the refresh ends whether or not the request
                    // succeeds. Only success stamps the sync time, so after a failure the next
                    // autoStart check still returns true.
                    DeviceRefreshPlugin.this.stop();
                } 
                
                @Override 
                public void failure(RetrofitError e)
                {
                    DeviceRefreshPlugin.this.stop();
                } 
            });
		}
	}
	
	
	@Override
	public boolean autoStart(Context context)
	{
		boolean autoStart = false;

		// Only if there is a player activity assigned to us
		if (this.getPlayerActivity() != null)
		{
			// Get the last synchronise time. If there is none, then start
			long value = new CloudRefreshPrefs(context).getUserDevicesSyncTime();
			// A stored time of 0 means no sync yet. Example: a sync 90 minutes ago gives 5,400,000
			// ms, above the 3,600,000 ms interval, so a refresh starts; a sync 30 minutes ago
			// gives 1,800,000 ms and none starts.
			if (value == 0 || (System.currentTimeMillis() - value) > AUTO_REFRESH_INTERVAL_MILLIS)
			{
				// Sync is at least one hour old (or there is none)
				autoStart = true;
			}
		}

		return autoStart;
	}


	@Override
	public int getDecorateViewId()
	{
		return R.id.recyclerView;
	}
}
