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
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDownloadQueueDao;
import com.fenvilix.core.datatransfer.lib.registry.ServiceRegistrar;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.worker.DownloadWorker;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Started service that runs cloud downloads per content type through SyncWorker and stops itself
 * once its workers report all done.
 */
public class CloudDownloadService extends Service implements SyncWorker.WorkerHost {

    @Override
    public String getTag() {
        return "CLOUD_DOWNLOAD_SERVICE";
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

    /**
     * One worker per content type, created lazily and reused across start commands.
     */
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
        // startDownload and stopDownload always set them.
        ContentType type = (ContentType) intent.getExtras().get("CONTENT_TYPE");

        // STOP only halts an existing worker for the type; it never creates one.
        if (intent.getAction().equals("STOP")){
            if (workers.containsKey(type))
                workers.get(type).stop();
            return START_NOT_STICKY;

        }
        // Nothing is queued to download, so no worker is started.
        if(new CloudDownloadQueueDao(getApplicationContext()).count()==0)
            return START_NOT_STICKY;

        SyncWorker worker = createWorker();
        // Normal path: reuse or create the per-type download worker.
        if (worker==null) {
            if (workers.containsKey(type)) {
                worker =  workers.get(type);
            }
            else {

                worker = DownloadWorker.createWorker(getApplicationContext(), this, type);
                workers.put(type, worker);
            }
        }
        worker.enqueue(intent,startId);
        return START_NOT_STICKY;
    }

    /**
     * Returns a one-off worker on its own background thread only when an auth code is needed;
     * otherwise null. Its job authenticates and then re-sends START for every type.
     */
    private SyncWorker createWorker(){
        if (!CloudAuth.needsAuthCode(getApplicationContext()))
            return null;
        final HandlerThread thread = new HandlerThread(getTag(),Process.THREAD_PRIORITY_BACKGROUND);

        thread.start();
        // getLooper blocks until the new thread has prepared its looper.
        Looper looper = thread.getLooper();


        return new SyncWorker(looper,this,new SyncWorker.MessageConsumer(){
            @Override
            public void process(Intent intent) {
                try {
                if (!CloudAuth.ensureCloudAuth(getApplicationContext())) {
                    Log.e(getTag(),"AUTHENTICATION FAILED");
                }
                else {
                    startAllDownloads(getApplicationContext());
                }
                } finally {
                    thread.quitSafely();
                }
            }
        });
    }

    public static void startAllDownloads(Context context) {
        startDownload(context, ContentType.Images);
        startDownload(context, ContentType.Videos);
        startDownload(context, ContentType.Contacts);
        startDownload(context, ContentType.Sms);
    }

    public static void startDownload(Context context, ContentType type) {
        if(context==null)
            return;
        if(!new CtxSettingsAdapter(context).isConfigured()) {
            Log.e("CLOUD_DOWNLOAD_SERVICE", "NOT CONFIGURED");
            return;
        }
        Intent startUploadIntent = new Intent(context, CloudDownloadService.class);
        // This key must match the CONTENT_TYPE extra read in onStartCommand.
        startUploadIntent.putExtra("CONTENT_TYPE", type);
        startUploadIntent.setAction("START");
        context.startService(startUploadIntent);
    }

    public static void stopDownload(Context context, ContentType type)
    {
        if(context==null)
            return;
        Intent startUploadIntent = new Intent(context, CloudDownloadService.class);
        startUploadIntent.putExtra("CONTENT_TYPE", type);
        startUploadIntent.setAction("STOP");
        context.startService(startUploadIntent);
    }
}
