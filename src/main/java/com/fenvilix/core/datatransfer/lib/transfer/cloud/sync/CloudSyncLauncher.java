/*
 * Starts cloud sync, first running the "SYNC_AUTH" scene of the cloud transfer feature when that
 * scene has parts. Once the scene completes, AuthCompleteEvent either starts all sync or shows the
 * auth notification again.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync;

import android.content.Context;

import com.fenvilix.core.datatransfer.feature.CloudTransferFeature;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class CloudSyncLauncher {

    public void startSyncAuth(Context context) {

        CloudNotification.cancelNotification(context, CloudNotification.CLOUD_AUTH_NOTIFICATION_ID);

        PlayBuilder playBuilder = PlayBuilder.Builder()
                .addParts(Hub.getInstance(context).getScene(CloudTransferFeature.ID, "SYNC_AUTH"))
                .closeIcon(GoogleMaterial.Icon.gmd_close).addEvent(AuthCompleteEvent.class);

        // With no auth scene to show, sync starts at once.
        if(playBuilder.hasParts())
            PlayerActivity.run(context, playBuilder.build());
        else
            CloudSyncService.startAllSync(context);

    }

    public static class AuthCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer sender, boolean result) {
            onAuthComplete(context, sender, result);
        }

        /**
         * On success the pending auth notification is cleared and sync of all types begins. On
         * failure the notification is shown again. The player is stopped in both cases.
         */
        public void onAuthComplete(Context context, IPlayer player, boolean result) {

            if (result) {
                CloudNotification.cancelNotification(context, CloudNotification.CLOUD_AUTH_NOTIFICATION_ID);
                CloudSyncService.startAllSync(context);
            }
            else
                CloudNotification.showAuthNotification(context);

            player.stop();

        }
    }

}
