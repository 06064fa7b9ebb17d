package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudRemoteSync;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.registry.ServiceRegistrar;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.receivers.CloudSyncReceiver;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.worker.UploadWorker;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Started service that runs cloud sync per content type through SyncWorker and stops itself once
 * its workers report all done.
 */
public class CloudSyncService extends Service implements SyncWorker.WorkerHost {

    @Override
    public String getTag() {
        return "CLOUD_SYNC_SERVICE";
    }
    AtomicInteger jobCounter;
    @Override
    public AtomicInteger getActiveCount() {
        return jobCounter;
    }

    @Override
    public int getMaxQueued() {
        return 0;
    }

    @Override
    public void onAllDone() {
        this.stopSelf();
    }

    HashMap<ContentType,SyncWorker> workers;

    @Override
    public void onCreate() {
        super.onCreate();
        workers = new HashMap<>();
        jobCounter = new AtomicInteger();
        new ServiceRegistrar().registerServices(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        if (intent==null)
            return START_NOT_STICKY;
        // Reads the "Type" key, not CONTENT_TYPE as the upload and download services do; startSync
        // writes the matching key. No action is read, so any start intent runs a sync.
        ContentType type = (ContentType) intent.getExtras().get("Type");

        SyncWorker worker = createWorker();
        if (worker==null) {
            if (workers.containsKey(type)) {
                worker =  workers.get(type);
            }
            else {

                worker = UploadWorker.createWorker(getApplicationContext(), this, type);
                workers.put(type, worker);
            }
        }
        worker.enqueue(intent,startId);
        return START_NOT_STICKY;
    }

    /**
     * Returns a one-off worker only when an auth code is needed and shouldSkipSync returns true.
     * Otherwise it returns null and the per-type upload worker is used.
     */
    private SyncWorker createWorker(){
        if (!CloudAuth.needsAuthCode(getApplicationContext()))
            return null;
            if (!CloudSyncHelper.shouldSkipSync(getApplicationContext())) {
                return null;
            }
        final HandlerThread thread = new HandlerThread(getTag(),Process.THREAD_PRIORITY_BACKGROUND);

        thread.start();
        Looper looper = thread.getLooper();


        return new SyncWorker(looper,this,new SyncWorker.MessageConsumer(){
            @Override
            public void process(Intent intent) {
                try {
                CtxSettingsAdapter settings =  new CtxSettingsAdapter(getApplicationContext());
                // A failed remote sync schedules a retry through CloudSyncReceiver; the local part
                // below still runs.
                if (CloudSyncHelper.shouldSkipSync(getApplicationContext())) {
                    if (!CloudRemoteSync.syncAll(getApplicationContext())) {
                        CloudSyncReceiver.scheduleRetry(getApplicationContext());
                    }
                }
                // With backup on and auth ensured, re-sends a start for the intent's type. A
                // missing type is skipped.
                if (settings.isBackupOn()) {
                    if (!CloudAuth.ensureCloudAuth(getApplicationContext())) {
                        Log.e(getTag(), "AUTHENTICATION FAILED");
                    } else {
                        ContentType type = (ContentType) intent.getExtras().get("Type");
                        if (type != null) {
                            startSync(getApplicationContext(), type);
                        }
                    }
                }
                } finally {
                    thread.quitSafely();
                }
            }
        });
    }

    /**
     * Each call is a separate start command to this service, one per type.
     */
    public static void startAllSync(Context context) {
        startSync(context, ContentType.Contacts);
        startSync(context, ContentType.Sms);
        startSync(context, ContentType.Videos);
        startSync(context, ContentType.Images);
    }

    /**
     * Does nothing without a context or when settings are not configured.
     */
    public static void startSync(Context context, ContentType type) {
        if(context==null)
            return;
        if(!new CtxSettingsAdapter(context).isConfigured()) {
            Log.e("CLOUD_SYNC_SERVICE", "NOT CONFIGURED");
            return;
        }
        Intent startSyncIntent = new Intent(context, CloudSyncService.class);
        startSyncIntent.putExtra("Type", type);
        context.startService(startSyncIntent);
    }
}
