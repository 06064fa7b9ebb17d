/*
 * Uploads the queued items of one content type to cloud storage from a background HandlerThread,
 * keeping a partial wake lock held for the whole pass. create starts the thread and wraps this
 * consumer in a SyncWorker, whose process call runs uploadPending. uploadPending checks the backup
 * setting, Wi-Fi and authentication, fetches the quota, fills in missing checksums and hands each
 * remaining queue row to a fixed pool of InterruptFlagThread workers as an UploadTask. Each task
 * runs uploadItem, and all of them share the volatile quota field, whose usage is changed only
 * inside the synchronized reserveQuota and onStorageFull. When the pool finishes, the storage-full
 * flag or the remaining queue count decides whether a retry is scheduled.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.worker;

import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudRemoteSync;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.QuotaWS;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.QuotaDTO;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.AuthenticationException;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.StorageFullException;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudQueueDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudQueue;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudNotification;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudSyncHelper;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.SyncWorker;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.receivers.CloudUploadReceiver;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.CloudTransport;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.TransportStatus;
import com.fenvilix.core.datatransfer.lib.utils.TransferUtils;
import com.fenvilix.framework.permissions.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class CloudUploadWorker implements SyncWorker.MessageConsumer {

    private static final String TAG = "CLOUD_UPLOAD_WORKER";

    /**
     * The HandlerThread takes the content type's name and background priority, and it must be
     * started before getLooper can return its Looper.
     */
    public static SyncWorker create(Context context, SyncWorker.WorkerHost master, ContentType contentType) {
        HandlerThread thread = new HandlerThread(contentType.name(), Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return new SyncWorker(thread.getLooper(), master, new CloudUploadWorker(context, contentType));
    }

    /**
     * The application context taken from the argument, used for every DAO, settings adapter and
     * system-service lookup in this class and its inner tasks.
     */
    private final Context context;

    private final IContent content;

    /**
     * Resolves the content handler for contentType from the ContentCollection registered in Ioc,
     * once per worker.
     */
    public CloudUploadWorker(Context context, ContentType contentType) {
        this.context = context.getApplicationContext();
        ContentCollection contentCollection = Ioc.getInstance().get(ContentCollection.class);
        content = contentCollection.getContents().get(contentType);
    }

    @Override
    public void process(Intent intent) {
        // Any exception from the upload pass is logged at debug level and swallowed, and the
        // finally block releases the wake lock only if it was acquired and is still held.
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE_LOCK");
            wakeLock.acquire();

            // A local scan is scheduled only when uploadPending returns true, meaning backup is
            // on, Wi-Fi is up and authentication succeeded.
            if (uploadPending(content))
                CloudRemoteSync.scheduleLocalScan(context, content.getContentType());
        } catch (Exception e) {
            Log.d(TAG, "Error:  " + e.getMessage());
        } finally {
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
    }

    /**
     * Returns false when backup is off, Wi-Fi is unavailable or authentication fails, and returns
     * true otherwise, including when the queue query returns null.
     */
    private boolean uploadPending(IContent content) {
        CtxSettingsAdapter contextSettings = new CtxSettingsAdapter(context);
        if (contextSettings.isBackupOn() && PermissionHelper.isWifiAvailable(context)) {
            if (!CloudAuth.ensureCloudAuth(context)) {
                Log.e(TAG, "AUTHENTICATION FAILED");
                return false;
            } else {
                CloudQueueDao queueDao = new CloudQueueDao(context);
                List<CloudQueue> queuedItems = queueDao.getItems(content.getContentType(), 0);
                if (queuedItems == null)
                    return true;

                // The pool size comes from the upload_threads_per_category resource, and its
                // threads are InterruptFlagThread instances so that an interrupt from shutdownNow
                // stays visible to the uploads.
                ExecutorService uploadExecutor = Executors.newFixedThreadPool(context.getResources().getInteger(R.integer.upload_threads_per_category), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new InterruptFlagThread(r);
                    }
                });

                try {
                    // reserveQuota(0) tests current usage against the stored threshold before any
                    // upload, so a full account throws here and skips every item; the storage-full
                    // flag is cleared only after this check passes.
                    this.quota = new QuotaWS(context).fetchQuota();
                    reserveQuota(0L);
                    contextSettings.setCloudStorageFull(false);
                    if (this.quota != null)
                        contextSettings.setCloudStorageThresholdPercentage(this.quota.quotaAllowFree);

                    // Cancels any scheduled upload before starting; an interrupt during the 5000
                    // ms sleep goes straight to the InterruptedException branch.
                    CloudUploadReceiver.cancelUpload(context);
                    Thread.sleep(5000);

                    for (CloudQueue task : queuedItems) {
                        // Checks the HandlerThread's own interrupt before each submission, so
                        // items not yet handed to the pool are skipped when the worker is
                        // interrupted.
                        if (Thread.currentThread().isInterrupted())
                            throw new InterruptedException();

                        if (task.md5 == null) {
                            IMetaData metaData = content.getMetaData(task.key);
                            String md5 = metaData != null ? metaData.getMd5() : null;

                            // Items without a checksum or with one already queued are dropped
                            if (md5 == null || queueDao.md5(md5)) {
                                queueDao.delete(task.id);
                                CloudSyncHelper.updateQueuedStats(context, content.getContentType());
                                continue;
                            } else {
                                // The computed checksum is saved on the row before submission, so
                                // the upload task works with a row that already carries it.
                                task.md5 = md5;
                                queueDao.update(task);
                            }
                        }
                        uploadExecutor.submit(new UploadTask(task, content));
                    }

                    // awaitTermination with Integer.MAX_VALUE seconds waits until every submitted
                    // task ends. Exceptions thrown inside tasks stay in their Futures, so the
                    // StorageFullException branch below only sees the reserveQuota(0) check.
                    uploadExecutor.shutdown();
                    uploadExecutor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
                } catch (StorageFullException e) {
                    onStorageFull();
                } catch (InterruptedException e) {
                    // shutdownNow interrupts the running uploads, and the HandlerThread's own
                    // interrupt status is restored after being cleared by the caught exception.
                    uploadExecutor.shutdownNow();
                    Thread.currentThread().interrupt();
                }

                // The full flag can also be set by any upload task through onStorageFull. The
                // stopped notification is shown only if the retry was actually scheduled;
                // otherwise a retry is scheduled just when the category is enabled and rows
                // remain.
                if (contextSettings.isCloudStorageFull()) {
                    if (CloudUploadReceiver.scheduleRetry(context))
                        CloudNotification.showStoppedNotification(context);
                } else {
                    ContentType contentType = content.getContentType();
                    if (contextSettings.isCloudCategoryEnabled(contentType) && queueDao.count(contentType) > 0)
                        CloudUploadReceiver.scheduleRetry(context);
                }
                return true;
            }
        } else
            return false;
    }

    /**
     * Shared between the HandlerThread and the pool threads. The volatile reference makes a newly
     * fetched quota visible, while changes to quotaUsed go through the instance lock.
     */
    private volatile QuotaDTO quota;

    /**
     * Setting quotaUsed to the full quota makes later checks compute 0% free. For example, with
     * quota 1000 and usage 1000, 100 - 100 = 0, which is at or below any non-negative threshold,
     * so each later reserveQuota call throws.
     */
    private synchronized void onStorageFull() {
        CtxSettingsAdapter contextSettings = new CtxSettingsAdapter(context);
        contextSettings.setCloudStorageFull(true);
        if (quota != null)
            quota.quotaUsed = quota.quota;
    }

    private class UploadTask implements Callable<Boolean> {

        final CloudQueue task;
        final IContent content;

        @Override
        public Boolean call() throws Exception {
            return runUpload();
        }

        UploadTask(CloudQueue task, IContent content) {
            this.task = task;
            this.content = content;
        }

        /**
         * A missing Wi-Fi connection, a disabled or missing category state, or backup being off
         * all throw InterruptedException, so the item is paused rather than failed.
         */
        public Boolean runUpload() throws Exception {
            CtxSettingsAdapter contextSettings = new CtxSettingsAdapter(context);
            CloudStateDao stateDao = new CloudStateDao(context);
            CloudQueueDao queueDao = new CloudQueueDao(context);

            try {
                if (!PermissionHelper.isWifiAvailable(context))
                    throw new InterruptedException();

                CloudState state = stateDao.getState(task.type);
                if (state != null && state.enabled && contextSettings.isBackupOn())
                    uploadItem(content, task);
                else
                    throw new InterruptedException();
            } catch (InterruptedException e) {
                task.status = CloudQueue.Status.Paused;
                queueDao.update(task);
                CloudSyncHelper.updateQueuedStats(context, content.getContentType());
                // The instanceof tests compile only because both exception types extend
                // InterruptedException, so auth and storage failures raised in uploadItem land in
                // this branch.
                if (e instanceof AuthenticationException) {
                    // Clearing the code-sent flag means the auth notification appears once until
                    // that flag is set again.
                    if (contextSettings.isCloudAuthCodeSent()) {
                        contextSettings.setCloudAuthCodeSent(false);
                        CloudNotification.showAuthNotification(context);
                    }
                } else if (e instanceof StorageFullException)
                    onStorageFull();
                return false;
            } catch (Exception e) {
                // Any other exception, such as an IOException from the transport, marks the row
                // Failed instead of Paused.
                task.status = CloudQueue.Status.Failed;
                queueDao.update(task);
                CloudSyncHelper.updateQueuedStats(context, content.getContentType());
                return false;
            }
            return true;
        }
    }

    private void uploadItem(IContent content, CloudQueue task) throws IOException, InterruptedException {
        CloudQueueDao queueDao = new CloudQueueDao(context);
        CloudTransport transport = new TransferUtils().getTransport(context);
        CtxSettingsAdapter contextSettings = new CtxSettingsAdapter(context);

        IMetaData content_md = content.getMetaData(task.key);

        // Rows whose content is gone, or whose checksum already matches an upload for this tag
        // code, are deleted without being sent.
        if (content_md == null || CloudSyncHelper.hasMatchingMd5(context, contextSettings.getTagCode(), content_md.getMd5())) {
            queueDao.delete(task.id);
            CloudSyncHelper.updateQueuedStats(context, content.getContentType());
            return;
        }

        // Status and size are saved before quota is reserved; if reserveQuota throws, the row
        // stays Sending until runUpload's handler marks it Paused.
        task.status = CloudQueue.Status.Sending;
        task.size = content_md.getFileSize();
        queueDao.update(task);

        // Example: with quota 1000, 850 used, size 100 and a 10% threshold, usage becomes 950,
        // which is 95% used and 5% free; since 5 is at most 10, StorageFullException is thrown.
        // With no quota fetched, nothing is checked.
        reserveQuota(task.size);

        TransportStatus status = null;
        String identifier = contextSettings.getCtxIdentifier();
        Log.d(TAG, "START - " + task.type + " - " + content_md.getFileName() + " - " + task.id + " - " + content_md.getMd5());

        // Each remote path is the context identifier plus the type's storage category. Images and
        // videos are sent from their file path and SMS and contacts from getData(); any other type
        // leaves status null and the row stays Sending.
        switch (task.type) {
            case Images:
                String images_path = identifier + "/" + task.type.getStorageCategory();
                File imageFile = new File(content_md.getFilePath());
                status = transport.upload(task.id, content_md, images_path, imageFile);
                break;
            case Videos:
                String videos_path = identifier + "/" + task.type.getStorageCategory();
                File videoFile = new File(content_md.getFilePath());
                status = transport.upload(task.id, content_md, videos_path, videoFile);
                break;
            case Sms:
                String sms_path = identifier + "/" + task.type.getStorageCategory();
                status = transport.uploadFromPath(task.id, content_md, sms_path, content_md.getData());
                break;
            case Contacts:
                String contacts_path = identifier + "/" + task.type.getStorageCategory();
                status = transport.uploadFromPath(task.id, content_md, contacts_path, content_md.getData());
                break;
        }

        Log.d(TAG, "END - " + task.type + " - " + content_md.getFileName() + " - " + task.id);
        // Only Completed, Failed and Duplicate are mapped, and any other transport status leaves
        // the row as Sending.
        if (status != null) {
            switch (status.status) {
                case Completed:
                    task.status = CloudQueue.Status.Completed;
                    break;
                case Failed:
                    task.status = CloudQueue.Status.Failed;
                    break;
                case Duplicate:
                    task.status = CloudQueue.Status.Duplicate;
                    break;
            }

            queueDao.update(task);
        }

        // A duplicate counts as done, so both outcomes go through completeQueueItem.
        switch (task.status) {
            case Completed:
            case Duplicate:
                CloudSyncHelper.completeQueueItem(context, content_md, task);
                break;
        }
        CloudSyncHelper.updateQueuedStats(context, content.getContentType());
    }

    private synchronized void reserveQuota(long size) throws StorageFullException {
        if (this.quota != null)
            this.quota.quotaUsed = checkQuota(size);
    }

    /**
     * Callers must hold the instance lock and have a non-null quota, which reserveQuota ensures.
     * The (int) cast truncates, so 94.9% used counts as 94, leaving 6% free.
     */
    private long checkQuota(long size) throws StorageFullException {
        long usage = this.quota.quotaUsed + size;
        CtxSettingsAdapter contextSettings = new CtxSettingsAdapter(context);
        if (100 - (int) (((float) usage / (float) this.quota.quota) * 100) <= contextSettings.getCloudStorageThresholdPercentage())
            throw new StorageFullException();
        return usage;
    }

    // Remembers an interrupt even after the thread's own interrupt flag has been cleared
    private class InterruptFlagThread extends Thread {

        /**
         * Written by whichever thread calls interrupt, such as shutdownNow, and read by the thread
         * itself, hence volatile.
         */
        volatile boolean interrupted;

        InterruptFlagThread(Runnable target) {
            super(target);
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The flag is reset only here, and pool threads run once, so after an interrupt it
            // stays set for the rest of the thread's life.
            this.interrupted = false;
            super.run();
        }

        @Override
        public void interrupt() {
            super.interrupt();
            interrupted = true;
        }

        @Override
        public boolean isInterrupted() {
            // Reports an interrupt even after Thread.interrupted() or a caught
            // InterruptedException has cleared the native flag.
            return interrupted || super.isInterrupted();
        }
    }
}
