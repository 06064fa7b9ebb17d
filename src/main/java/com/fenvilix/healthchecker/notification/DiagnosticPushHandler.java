/*
 * Handles a push message by showing a diagnostics notification and starting an upload. Only
 * bundles whose "type" is "DIAGNOSTIC" are acted on. Both a tap and the GO action open
 * PlayerActivity with the Diagnostics play, using the bundle's title and body as the text.
 */
package com.fenvilix.healthchecker.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.fenvilix.framework.hub.events.event.IPushEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DiagnosticsInitializer;
import com.fenvilix.healthchecker.ui.plays.Diagnostics;

public class DiagnosticPushHandler implements IPushEvent {

    private static final String CHANNEL_ID = "diagnostics";

    @Override
    public void onEvent(Context context, Bundle object) {
        showDiagnosticNotification(context, object);
    }

    public void showDiagnosticNotification(Context context, Bundle bundle) {
        String type = bundle.getString("type");

        // Other or missing types return at once, with no notification and no upload.
        if (type == null || !type.equals("DIAGNOSTIC")) return;

        String title = bundle.getString("msgTitle");
        String msg = bundle.getString("msgBody");

        // FLAG_ACTIVITY_NEW_TASK is required because the context here may not be an Activity.
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("PLAYER_PLAY", new Diagnostics().getPlay(context));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 101 and no update flag, a later push gets the same PendingIntent back,
        // carrying the extras of the first one. Android 12 and later require the mutability flag.
        PendingIntent player = PendingIntent.getActivity(context, 101, intent, Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Android 8 and later require a channel; creating one on every push is allowed, since
            // recreating an existing channel keeps the user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Diagnostics",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(player)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .addAction(R.drawable.ic_scan_done_36dp, "GO", player);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Notification notification = builder.build();
        // The fixed id 101 makes each new diagnostic notification replace the one already shown.
        // The upload command runs right after this, on the same context.
        notificationManager.notify(101, notification);

        // Trigger an immediate upload
        new DiagnosticsInitializer.UploadNowCmd().execute(context);
    }
}
