package com.fenvilix.core.datatransfer.lib.stats.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.dao.UploadHistoryDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.retrofit.dto.CloudStatsDto;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

/**
 * Broadcast target of the cloud stats alarm. Builds one stats snapshot across all content types,
 * raises it as a metrics event and keeps a JSON copy in the upload history.
 */
public class UploadCloudStatsReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        CloudStateDao cloudStateDao = new CloudStateDao(context);
        CloudStatsDto dto = new CloudStatsDto();
        
        //Loop through states for each content type and add it to the cloud stats dto
        for (ContentType contentType:ContentType.values() ) {
            CloudState state = cloudStateDao.getState(contentType);
            // A type with no stored state is skipped, so its per-type fields keep the dto's
            // defaults and it adds nothing to the totals.
            if (state==null)
                continue;
            // Totals sum every stored state, including types the switch below has no case for.
            // Example: 3 images and 2 contacts sent gives totalCount 5.
            dto.totalSize += state.bytesSent;
            dto.totalCount += state.sent;
            dto.totalQueued += state.queued;
            // Branches on the state's own type, not the loop variable. A type without a case only
            // reaches the totals.
            switch (state.type) {
                case Contacts:
                    dto.contactsFirstSync = state.started;
                    dto.contactsLatestSync = state.lastSync;
                    dto.contactsEnabled = state.enabled;
                    dto.contactsQueued = state.queued;
                    dto.contactCount = state.sent;
                    dto.contactSize = state.bytesSent;
                    break;
                case Images:
                    dto.imagesFirstSync = state.started;
                    dto.imagesLatestSync = state.lastSync;
                    dto.imagesEnabled = state.enabled;
                    dto.imagesQueued = state.queued;
                    dto.imageCount = state.sent;
                    dto.imageSize = state.bytesSent;
                    break;
                case Videos:
                    dto.videosFirstSync = state.started;
                    dto.videosLatestSync = state.lastSync;
                    dto.videosEnabled = state.enabled;
                    dto.videosQueued = state.queued;
                    dto.videoCount = state.sent;
                    dto.videoSize = state.bytesSent;
                    break;
                case Sms:
                    dto.smsFirstSync = state.started;
                    dto.smsLatestSync = state.lastSync;
                    dto.smsEnabled = state.enabled;
                    dto.smsQueued = state.queued;
                    dto.smsCount = state.sent;
                    dto.smsSize = state.bytesSent;
                    break;
            }

        }

        //Raise a metrics event
        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class,dto);
        //Store the stats to the upload history
        new UploadHistoryDao(context).addHistory(ServiceGenerator.getGson().toJson(dto));
        
    }

}
