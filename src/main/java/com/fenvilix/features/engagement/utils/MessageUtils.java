package com.fenvilix.features.engagement.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.fenvilix.R;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.ui.plays.FullScreenMessage;
import com.fenvilix.features.metrics.events.data.EngagementEvent;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;

/**
 * What the notification, its actions and the dashboard cards do with a stored message.
 */
public class MessageUtils {

    /**
     * Marks the message read, so a repeated push of it is shown again, opens it full screen and
     * queues the engagement metric.
     */
    public static void showMessage(Context context, Message message) {
        if (!message.read) {
            message.read = true;
            new MessageDao(context).update(message);
        }
        PlayerActivity.run(context, new FullScreenMessage(message).getPlay(context));
        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, new EngagementEvent(message.serverId, EngagementEvent.ACTION_SHOWN));
    }

    /**
     * Deletes the stored message, cancels its notification, which was posted under its id, and
     * queues the engagement metric.
     */
    public static void deleteMessage(Context context, Message message) {
        new MessageDao(context).delete(message.id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel((int) message.id);
        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, new EngagementEvent(message.serverId, EngagementEvent.ACTION_DELETED));
    }

    /**
     * The server's page for a marketing message: server URL, the engagement path, the message's
     * server id, and the device tag code as a query parameter.
     */
    public static String getMarketingUrl(Context context, Message message) {
        ISettings settings = Hub.getSettings(context);
        return Uri.parse(settings.getServerUrl() + context.getString(R.string.engagement__marketing_path))
                .buildUpon()
                .appendPath(String.valueOf(message.serverId))
                .appendQueryParameter("tagcode", settings.getTagCode())
                .build().toString();
    }
}
