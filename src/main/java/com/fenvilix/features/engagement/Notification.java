/*
 * Builds and posts the engagement notification for a stored message, and handles taps on it
 * through a short-lived activity. notify points every button at this same activity, with the
 * message in the extras and an action string. onCreate reads that action, shows, hides or deletes
 * the message, then finishes at once. The notification id is the message id cast to int, which
 * lets removeNotification cancel the notification that notify posted.
 */
package com.fenvilix.features.engagement;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.utils.MessageUtils;

/**
 * Activity to deal with the Engagement notification
 */
public final class Notification extends AppCompatActivity {
    /**
     * Channel id shared by both builders and by the channel created on Android O and later.
     */
    static final String CHANNEL_ID = "engagement";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no message to act on, so the activity just closes.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Get the message here, so any actions don't have to.
            Message message = (Message)getIntent().getExtras().get(EngagementFeature.MESSAGE_KEY);

            // Action names must match the strings that notify sets on its intents. An unknown or
            // missing action does nothing except finish.
            String action = getIntent().getAction();
            if (action != null) {
                switch (action) {
                    case "ACTION_VIEW":
                        MessageUtils.showMessage(this, message);
                        removeNotification(this, (int) message.id);
                        break;
                    case "ACTION_DISMISS":
                        removeNotification(this, (int) message.id);
                        break;
                    // Deleting only calls MessageUtils.deleteMessage. Unlike the other two
                    // actions, it does not cancel the notification here.
                    case "ACTION_DELETE":
                        MessageUtils.deleteMessage(this, message);
                        break;
                    default:
                        break;
                }
            }

            // Finishing in every branch keeps this activity out of sight, since it exists only to
            // receive notification taps.
            finish();
        } else finish();
    }

    public static void notify(Context context, Message message) {
        // Request code taken from the current time
        int requestId = (int)System.currentTimeMillis();
        Intent intent = new Intent(context, Notification.class);
        intent.setAction("ACTION_VIEW");
        intent.putExtra(EngagementFeature.MESSAGE_KEY, message);

        // Show the message
        PendingIntent viewIntent = PendingIntent.getActivity(
            context,
            requestId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Use a generic message if the phone is locked.
        android.app.Notification publicNotification = new android.support.v4.app.NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
            .setContentTitle(context.getString(R.string.common__hidden_notificiation))
            .setOngoing(true)
            .setAutoCancel(false)
            .build();

        // Main notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(Html.fromHtml(message.title).toString())
            .setContentIntent(viewIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
            .setPublicVersion(publicNotification);

        // Body text is optional. When present, it is stripped of HTML and set both as the
        // collapsed line and as expandable big text. The title is converted the same way, and the
        // lock-screen public version shows only a hidden-content title.
        if (!TextUtils.isEmpty(message.body)) {
            builder
                .setContentText(Html.fromHtml(message.body).toString())
                .setStyle(
                    new android.support.v4.app.NotificationCompat.BigTextStyle()
                        .bigText(Html.fromHtml(message.body).toString())
                );
        }

        // One dismiss intent serves both branches below; only its action differs, and the message
        // type chooses which.
        Intent dismissIntent = new Intent(context, Notification.class);
        dismissIntent.putExtra(EngagementFeature.MESSAGE_KEY, message);

        // A message that is not LEASE gets View and Not now buttons, where Not now only removes
        // the notification. A LEASE message gets a single Dismiss button that deletes the stored
        // message.
        if (!message.type.equalsIgnoreCase("LEASE")) {
            builder.addAction(
                0,
                context.getText(R.string.common__engm_view_offer),
                viewIntent
            );

            dismissIntent.setAction("ACTION_DISMISS");
            PendingIntent deleteIntent = PendingIntent.getActivity(
                context,
                requestId,
                dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            builder.addAction(
                0,
                context.getText(R.string.common__not_now),
                deleteIntent
            );
        } else {
            dismissIntent.setAction("ACTION_DELETE");
            PendingIntent deleteIntent = PendingIntent.getActivity(
                context,
                requestId,
                dismissIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            builder.addAction(
                0,
                context.getText(R.string.common__dismiss),
                deleteIntent
            );
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating the same channel id again on each
        // notify does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.engagement__notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Posting with the same id replaces any notification already shown for this message.
        manager.notify((int) message.id, builder.build());
    }

    /**
     * Cancels by the id that notify used, then blocks the calling thread for 300 ms. An interrupt
     * during that pause is only printed.
     */
    public static void removeNotification(Context context, int messageId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(messageId);

        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
