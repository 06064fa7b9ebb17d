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
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.registry.ServiceRegistrar;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.worker.CloudUploadWorker;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Started service that runs cloud uploads per content type through SyncWorker and stops itself
 * once its workers report all done.
 */
public class CloudUploadService extends Service implements SyncWorker.WorkerHost {

    @Override
    public String getTag() {
        return "CLOUD_UPLOAD_SERVICE";
    }
    AtomicInteger jobCounter;
    @Override
    public AtomicInteger getActiveCount() {
        return jobCounter;
    }

    @Override
    public int getMaxQueued() {
        return 2;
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
        // Callers must set extras and an action, since both are read without null checks.
        // startUpload and stopUpload always set them.
        ContentType type = (ContentType) intent.getExtras().get("CONTENT_TYPE");

        // STOP only halts an existing worker for the type; it never creates one.
        if (intent.getAction().equals("STOP")){
            if (workers.containsKey(type))
                workers.get(type).stop();
            return START_NOT_STICKY;

        }

        // Unlike downloads, there is no queue check here, so every START reaches a worker.
        SyncWorker worker = createWorker();
        if (worker==null) {
            if (workers.containsKey(type)) {
                worker =  workers.get(type);
            }
            else {

                worker = CloudUploadWorker.create(getApplicationContext(), this, type);
                workers.put(type, worker);
            }
        }
        worker.enqueue(intent,startId);
        return START_NOT_STICKY;
    }

    /**
     * Returns a one-off worker on its own background thread only when an auth code is needed.
     * Otherwise it returns null and the cached per-type upload worker handles the intent.
     */
    private SyncWorker createWorker(){
        if (!CloudAuth.needsAuthCode(getApplicationContext()))
            return null;
        final HandlerThread thread = new HandlerThread(getTag(),Process.THREAD_PRIORITY_BACKGROUND);

        thread.start();
        Looper looper = thread.getLooper();


        return new SyncWorker(looper,this,new SyncWorker.MessageConsumer(){
            @Override
            public void process(Intent intent) {
                try {
                CtxSettingsAdapter settings =  new CtxSettingsAdapter(getApplicationContext());
                // With backup switched off, the request is dropped without authenticating.
                if (!settings.isBackupOn())
                    return;

                if (!CloudAuth.ensureCloudAuth(getApplicationContext())) {
                    Log.e(getTag(),"AUTHENTICATION FAILED");
                }
                else {
                    // Re-sends START for the same type once auth succeeds.
                    ContentType type = (ContentType) intent.getExtras().get("CONTENT_TYPE");
                    startUpload(getApplicationContext(),type);
                }
                } finally {
                    thread.quitSafely();
                }
            }
        });
    }

    public static void startAllUploads(Context context) {
        startUpload(context, ContentType.Images);
        startUpload(context, ContentType.Videos);
        startUpload(context, ContentType.Contacts);
        startUpload(context, ContentType.Sms);
    }

    /**
     * Does nothing without a context or when settings are not configured.
     */
    public static void startUpload(Context context, ContentType type) {
        if(context==null)
            return;
        if(!new CtxSettingsAdapter(context).isConfigured()) {
            Log.e("CLOUD_UPLOAD_SERVICE", "NOT CONFIGURED");
            return;
        }
        Intent startUploadIntent = new Intent(context, CloudUploadService.class);
        startUploadIntent.putExtra("CONTENT_TYPE", type);
        startUploadIntent.setAction("START");
        context.startService(startUploadIntent);
    }

    public static void stopUpload(Context context, ContentType type)
    {
        if(context==null)
            return;
        Intent startUploadIntent = new Intent(context, CloudUploadService.class);
        startUploadIntent.putExtra("CONTENT_TYPE", type);
        startUploadIntent.setAction("STOP");
        context.startService(startUploadIntent);
    }
}
