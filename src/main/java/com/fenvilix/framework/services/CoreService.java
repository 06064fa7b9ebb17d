/*
 * A started, unbound service that turns system screen on/off and connectivity broadcasts into
 * app-specific broadcasts, and runs tasks delivered by intent on one background thread. onCreate
 * registers the receivers and starts the HandlerThread whose looper backs the handler. postTask
 * wraps a task in an intent, and onStartCommand posts it to that handler; it can also move the
 * service into or out of the foreground. onDestroy unregisters the receivers and stops the looper.
 */
package com.fenvilix.framework.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenvilix.R;

import java.io.Serializable;

public class CoreService extends Service {

    public static final String TAG = "CoreService";

    public static final String SCREEN_ON_INTENT = "com.fenvilix.SCREEN_ON";
    public static final String SCREEN_OFF_INTENT = "com.fenvilix.SCREEN_OFF";
    public static final String CONNECTIVITY_CHANGE_INTENT = "com.fenvilix.CONN_STATE_CHANGE";

    public static final String ACTION_FOREGROUND = "com.yougetitback.androidapplication.FOREGROUND";
    public static final String ACTION_BACKGROUND = "com.yougetitback.androidapplication.BACKGROUND";

    /**
     * Extra key under which postTask stores the task and onStartCommand reads it back.
     */
    public static final String TASK = "TASK";

    private BroadcastReceiver screenReceiver;
    private BroadcastReceiver connectivityReceiver;

    /**
     * Bound to the HandlerThread's looper, so posted tasks run one at a time, in the order posted,
     * off the main thread.
     */
    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        screenReceiver = new ScreenOnOffReceiver();
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(screenReceiver, filter);
        // The connectivity receiver is registered only on API 24 and up. onDestroy repeats this
        // check so it unregisters only what was registered.
        if (Build.VERSION.SDK_INT >= 24)
        {
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

        HandlerThread thread = new HandlerThread(TAG);
        thread.start();

        handler = new Handler(thread.getLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart may deliver a null intent, which is skipped here.
        if (intent != null) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals(ACTION_FOREGROUND)) {
                    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName()), 0);
                    Notification notification = new NotificationCompat.Builder(getApplicationContext())
                            .setContentIntent(pendingIntent)
                            .setContentTitle(getString(R.string.hub__app_name))
                            .setContentText(getString(R.string.anti_theft__foreground_screen_monitor_service_started))
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.ic_notification)
                            .setOngoing(true)
                            .build();

                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                    notification.flags |= Notification.FLAG_NO_CLEAR;

                    // Notification id 100 is used here; ACTION_BACKGROUND's stopForeground(true)
                    // removes this notification again.
                    startForeground(100, notification);
                } else if (intent.getAction().equals(ACTION_BACKGROUND)) {
                    stopForeground(true);
                }
            }

            // The task extra is read for every non-null intent, whatever its action, so one intent
            // can both change foreground state and carry a task.
            Serializable temp = intent.getSerializableExtra(TASK);
            if (temp instanceof ITask) {
                handler.post((ITask) temp);
            }
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (connectivityReceiver != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                unregisterReceiver(connectivityReceiver);
            }
        }
        // quitSafely lets messages that are already due finish, then ends the thread; anything
        // posted to this handler afterwards does not run.
        handler.getLooper().quitSafely();
        super.onDestroy();
    }

    /**
     * Can be called from any context. The task reaches the worker thread through onStartCommand,
     * and the service is started first if needed.
     */
    public static void postTask(Context context, ITask task) {
        Intent intent = new Intent(context, CoreService.class);
        intent.putExtra(TASK, task);

        context.startService(intent);
    }

    public class ScreenOnOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each system screen action is mapped to its own app action; the rebroadcast carries
            // no extras.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                context.sendBroadcast(new Intent(SCREEN_ON_INTENT));
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                context.sendBroadcast(new Intent(SCREEN_OFF_INTENT));
            }
        }
    }

    public class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("CoreService", intent.getAction());
            // Any received intent is rebroadcast as one fixed action, with no network details
            // attached.
            context.sendBroadcast(new Intent(CONNECTIVITY_CHANGE_INTENT));

        }
    }
}
