package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;

/**
 * Receives taps and dismissals of the cloud notifications. Authenticate starts the sync auth flow;
 * dismiss does nothing further.
 */
public class CloudNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        Bundle extras =  intent.getExtras();
        int notificationId = extras.getInt("com.inhance.notificationId");
        CtxSettingsAdapter settings = new CtxSettingsAdapter(context);
        String action = intent.getAction();
        if (action==null)
            return;
        // Unknown actions are ignored.
        switch (action) {
            case ACTION_AUTHENTICATE:
                new CloudSyncLauncher().startSyncAuth(context);
                break;
            case ACTION_DISMISS:
                break;
        }
    }

    private final static String ACTION_DISMISS =  "ACTION_DISMISS";
    private final static String ACTION_AUTHENTICATE =  "ACTION_AUTHENTICATE";
    private final static String CHANNEL_ID =  "cloud";

    public static void showAuthNotification(Context ctx){

        // At most one auth notification per day; see shouldNotify.
        if (!shouldNotify(ctx,CLOUD_AUTH_NOTIFICATION_ID))
            return;

        String title = ctx.getString(R.string.ctx__cloud_backup);
        String msg = ctx.getString(R.string.ctx__auth_required);
        PendingIntent authIntent = buildNotificationIntent(ctx,CLOUD_AUTH_NOTIFICATION_ID,ACTION_AUTHENTICATE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setPriority(Notification.PRIORITY_LOW)
                        .setDefaults(13)
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))

                        .setContentIntent(authIntent)
                        .setDeleteIntent(buildNotificationIntent(ctx,CLOUD_AUTH_NOTIFICATION_ID,ACTION_DISMISS));


            // The action button uses the same PendingIntent as tapping the notification body.
            mBuilder.addAction(0, ctx.getString(R.string.ctx__authenticate), authIntent);

        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(ctx, notificationManager);

        notificationManager.notify(CLOUD_AUTH_NOTIFICATION_ID, mBuilder.build());
    }

    public static void showStoppedNotification(Context ctx){
        if (!shouldNotify(ctx,CLOUD_STOPPED_NOTIFICATION_ID))
            return;

         CtxSettingsAdapter settings = new CtxSettingsAdapter(ctx);
        String title = ctx.getString(R.string.ctx__cloud_backup_stopped);
        String msg = settings.getCloudSpaceString();
        // Unlike the auth notification, tapping does nothing here; only dismissal is sent back.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setDefaults(13)
                        .setContentText(msg)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setDeleteIntent(buildNotificationIntent(ctx,CLOUD_STOPPED_NOTIFICATION_ID,ACTION_DISMISS));


        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(ctx, notificationManager);

        notificationManager.notify(CLOUD_STOPPED_NOTIFICATION_ID, mBuilder.build());
    }

    /** From API 26 a notification is posted only on a channel; both cloud notifications share one. */
    private static void createChannel(Context ctx, NotificationManager notificationManager){
        if (Build.VERSION.SDK_INT >= 26)
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, ctx.getString(R.string.ctx__cloud_backup), NotificationManager.IMPORTANCE_DEFAULT));
    }

    private static final int CLOUD_STOPPED_NOTIFICATION_ID= 32131;
    public static final int CLOUD_AUTH_NOTIFICATION_ID= 12322;
    /**
     * The request code is the notification ID. The tap and dismiss intents for one ID still stay
     * distinct because their actions differ. With flags 0 an existing matching PendingIntent is
     * reused as it is.
     */
    private static PendingIntent buildNotificationIntent(Context ctx,int notificationId,String action){

        Intent onDismissIntent =  new Intent(ctx, CloudNotification.class);
        onDismissIntent.putExtra("com.inhance.notificationId", notificationId).setAction(action);

        return  PendingIntent.getBroadcast(
                ctx.getApplicationContext(),
                notificationId,
                onDismissIntent,
                0);
    }

    /**
     * Rate limit per notification ID. Returns true only when more than a day (86,400,000 ms) has
     * passed since the recorded time, and then records now. Example: last shown 25 hours ago gives
     * true, 23 hours ago gives false. Call only right before showing, since a true result resets
     * the clock.
     */
    public static boolean shouldNotify(Context ctx, int notificationId){
        CtxSettingsAdapter settings = new CtxSettingsAdapter(ctx);
        Long lastNotificationTime = settings.getNotificationLastTime(notificationId);
        if (System.currentTimeMillis()-lastNotificationTime>AlarmManager.INTERVAL_DAY) {
            settings.setNotificationLastTime(notificationId);
            return true;
        }
        return  false;
    }

    public static void cancelNotification(Context ctx, int notificationId){
        NotificationManager notificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);

        // Blocks the calling thread for 300 ms after cancelling.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
