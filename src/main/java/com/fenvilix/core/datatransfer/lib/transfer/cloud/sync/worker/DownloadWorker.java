/*
 * Handles download intents for one content type on a background HandlerThread. For each message it
 * holds a partial wake lock and authenticates. It then loads the queued download items for the
 * type and resets their failures. An item that already exists locally is removed from the queue
 * and a replace event is raised. Any other item goes to a fixed pool as a DownloadTask, which
 * checks Wi-Fi and free space, downloads through CloudTransport and records the resulting status.
 * The message ends with a viewer refresh and, for SMS, a check of the SMS permission dialog. If
 * downloading began, a delayed local scan is scheduled.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.worker;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudRemoteSync;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.AuthenticationException;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDataDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDownloadQueueDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudData;
import com.fenvilix.core.datatransfer.lib.database.model.CloudDownloadItem;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.core.datatransfer.lib.dialogs.SmsPermissionDialogs;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudNotification;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudSyncHelper;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.SyncWorker;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.CloudTransport;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.TransportStatus;
import com.fenvilix.core.datatransfer.lib.utils.TransferUtils;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.events.ViewerEvents;
import com.fenvilix.framework.permissions.PermissionHelper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class DownloadWorker implements SyncWorker.MessageConsumer {

    private final Context context;
    private final IContent content;

    /**
     * Each call starts a new HandlerThread, and its looper drives the returned SyncWorker.
     */
    public static SyncWorker createWorker(Context context, SyncWorker.WorkerHost host, ContentType type) {

        HandlerThread downloadThread = new HandlerThread( "DownloadWorker", Process.THREAD_PRIORITY_BACKGROUND );

        downloadThread.start( );

        return new SyncWorker(downloadThread.getLooper( ), host, new DownloadWorker(context, type));
    }

    public DownloadWorker(Context context, ContentType type) {
        ContentCollection contentCollection = Ioc.getInstance().get(ContentCollection.class);

        this.context = context.getApplicationContext();
        this.content = contentCollection.getContents( ).get(type);
    }

    @Override
    public void process(final Intent intent) {

        PowerManager powerManager = null;
        PowerManager.WakeLock wakeLock = null;

        try {

            // The partial wake lock keeps the CPU running while the downloads finish, and finally
            // releases it on every path.
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE_LOCK");
            wakeLock.acquire();

            boolean downloadStarted = downloadPending();

            ViewerEvents.getInstance(context).raiseRefreshEvent();
            if ( content.getContentType() == ContentType.Sms) {
                new SmsPermissionDialogs().checkChangeSMSBack(context);
            }

            // If downloads from the cloud to the device, wait 5s then schedule a local scan.
            if (downloadStarted) {
                Thread.sleep(5000);
                CloudRemoteSync.scheduleLocalScan(context, content.getContentType());
            }

        } catch (Exception e) {
            Log.d("CLOUD_DOWNLOAD_WORKER", "Error:  " + e.getMessage());
        } finally {

            if(wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }

    }

    private boolean downloadPending() {

        // Returns false when cloud auth cannot be ensured, and in that case no local scan is
        // scheduled.
        if (!CloudAuth.ensureCloudAuth(context)) {
            Log.e("CLOUD_DOWNLOAD_WORKER", "AUTHENTICATION FAILED");
            return false;
        }

        CloudDownloadQueueDao downloadQueueDao = new CloudDownloadQueueDao(context);
        List<CloudDownloadItem> items = downloadQueueDao.getItems(content.getContentType(), 0);

        if (items == null)
            return true;

        // The pool size comes from the download_threads_per_category integer resource.
        int threadCount = context.getResources().getInteger(R.integer.download_threads_per_category);
        ExecutorService threadPool = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable r) {
                return new PriorityThread(r);
            }
        });

        try {

            new CloudDownloadQueueDao(context).resetFailures(content.getContentType());

            for (CloudDownloadItem transferData : items) {

                // A key other than -1 means a matching local row already exists, so the item is
                // not downloaded.
                long key = CloudSyncHelper.findRemoteKey(content, transferData);

                if (key == -1) {

                    threadPool.submit(new DownloadTask(transferData));

                } else {

                    downloadQueueDao.delete(transferData.id);
                    notifyReplaced(transferData);

                }

                // The loop checks for interruption after each item. This lets SyncWorker.stop()
                // end queuing, and the catch below then cancels tasks that are still running.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
            }

            // shutdown lets tasks already submitted finish, and awaitTermination blocks this
            // thread until they do.
            threadPool.shutdown();
            threadPool.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            threadPool.shutdownNow();
            Thread.currentThread().interrupt();
        }
        return true;
    }

    private class DownloadTask implements Callable<Boolean> {

        final CloudDownloadItem item;

        DownloadTask(CloudDownloadItem item) {
            this.item = item;
        }

        public Boolean download() throws Exception {

            CtxSettingsAdapter ctxSettingsAdapter = new CtxSettingsAdapter(context);
            CloudDownloadQueueDao downloadQueueDao = new CloudDownloadQueueDao(context);

            try {

                // With no Wi-Fi the item takes the InterruptedException path, so it is marked
                // Paused rather than Failed.
                if(!PermissionHelper.isWifiAvailable(context))
                    throw new InterruptedException();

                downloadItem(item);

                return true;

            } catch (InterruptedException e) {

                item.status = ViewData.Status.Paused;
                downloadQueueDao.update(item);

                // The auth notification appears only when the exception is an
                // AuthenticationException and an auth code had been sent, and the sent flag is
                // cleared first.
                if(e instanceof AuthenticationException && ctxSettingsAdapter.isCloudAuthCodeSent()) {
                    ctxSettingsAdapter.setCloudAuthCodeSent(false);
                    CloudNotification.showAuthNotification(context);
                }

            } catch (Exception e) {

                item.status = ViewData.Status.Failed;
                downloadQueueDao.update(item);

                item.raiseRefreshEvent(context);

            }

            return false;
        }

        @Override
        public Boolean call() throws Exception {
            return download();
        }
    }

    private void downloadItem(CloudDownloadItem item) throws IOException, InterruptedException {

        CloudDownloadQueueDao downloadQueueDao = new CloudDownloadQueueDao(context);

        CloudTransport cloudTransport = new TransferUtils().getTransport(context);

        //Make sure we can acutally fit the download on the device
        if(getFreeSpace() < item.size + (1024 * 1024)*10){
            item.status = ViewData.Status.InsufficientStorage;
            downloadQueueDao.update(item);
            item.raiseRefreshEvent(context);
        } else {
            item.status = ViewData.Status.Downloading;
            downloadQueueDao.update(item);
            item.raiseRefreshEvent(context);

            TransportStatus transportStatus = cloudTransport.download(item);

            // A null status from the transport leaves the item as Downloading, so it gets only a
            // refresh event below.
            if (transportStatus != null) {

                switch (transportStatus.status) {
                    case Completed:
                        item.status = ViewData.Status.Completed;
                        break;
                    case Failed:
                        item.status = ViewData.Status.Failed;
                }

                downloadQueueDao.update(item);

            }

            switch (item.status) {
                case Completed:

                    CloudDataDao cloudDataDao = CloudDataDao.getInstance(context);

                    CloudData cloudData = cloudDataDao.findByMD5(item.tagCode, item.md5);

                    // Clears the cloud record's local key and path for this MD5. The queue row is
                    // deleted and the replace event then reports the record.
                    if (cloudData != null) {
                        cloudData.key = null;
                        cloudData.localPath = null;
                        cloudDataDao.updateLocalKey(cloudData);
                    }

                    downloadQueueDao.delete(item.id);

                    notifyReplaced(item);
                    break;

                default:
                    item.raiseRefreshEvent(context);
                    break;
            }
        }
    }

    private void notifyReplaced(CloudDownloadItem item) {

        CloudDataDao cloudDataDao = CloudDataDao.getInstance(context);

        CloudData data = cloudDataDao.findByMD5(item.tagCode, item.md5);

        item.raiseReplaceEvent(context, data);
    }

    private class PriorityThread extends Thread {

        /**
         * This flag stays set after interrupt(), even if the thread's own interrupted status is
         * later cleared. The queuing loop and the tasks therefore keep seeing the interruption.
         * run() resets it when the thread starts.
         */
        volatile boolean interrupted;

        PriorityThread(Runnable r) {
            super(r);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            interrupted = false;
            super.run();
        }

        @Override
        public void interrupt() {
            super.interrupt();
            interrupted = true;
        }

        @Override
        public boolean isInterrupted() {
            return interrupted || super.isInterrupted();
        }
    }

    private long getFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long cast avoids int overflow. E.g. 4096 × 1,000,000 = 4,096,000,000, past 2^31.
        long bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        return bytesAvailable;
    }


}
