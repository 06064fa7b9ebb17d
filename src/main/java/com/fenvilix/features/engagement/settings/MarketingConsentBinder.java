/*
 * Saves the marketing-consent preference only after the server accepts it. The device update is
 * sent on a single-thread executor, but the caller blocks on the Future until it finishes. A 200
 * status lets the local save proceed through LocalBinder; any other outcome reports a remote
 * failure, and the change is refused.
 */
package com.fenvilix.features.engagement.settings;

import android.content.Context;
import android.preference.Preference;

import com.fenvilix.R;
import com.fenvilix.common.settings.binders.LocalBinder;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit.client.Response;

public class MarketingConsentBinder extends LocalBinder {

    /**
     * Written by the worker thread and read after future.get(), which makes the worker's write
     * visible to this thread.
     */
    Boolean updateSucceeded;

    @Override
    public boolean onPreferenceChange(final SettingItem settingItem, final Preference preference, final Object value) {

        // Reset on each change so that a failed or thrown request counts as a failure.
        updateSucceeded = false;

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future future = executorService.submit(new Runnable() {
            public void run() {
                Context context = preference.getContext();
                DeviceDTO deviceDTO = new DeviceDTO();
                deviceDTO.setMarketingConsent((Boolean) value);
                deviceDTO.setMessageProtocolVersion(Hub.getSettings(context).getMessageProtocolVersion());
                UpdateDeviceService service = new UpdateDeviceService(context);
                Response response = service.put(Hub.getSettings(context).getTagCode(), deviceDTO);

                updateSucceeded = response.getStatus() == 200;
            }
        });
        // Lets the executor's thread end once the single task completes.
        executorService.shutdown();

        try {
            // Blocks the calling thread for the full network round trip. Any exception from the
            // request is only printed, and updateSucceeded stays false.
            future.get();

        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean saved;
        if (updateSucceeded) {
            // The result is true only when the server accepted the change and the local save also
            // succeeded.
            saved = (updateSucceeded = super.onPreferenceChange(settingItem, preference, value));
            if (updateSucceeded) {
                broadcastStatus(preference, preference.getContext().getResources().getString(com.fenvilix.R.string.common__preferences_success_save_crouton));
            }
        } else {
            saved = false;
            broadcastStatus(preference, preference.getContext().getResources().getString(com.fenvilix.R.string.common__remote_preferences_failed_save_crouton));
        }

        return saved;
    }
}
