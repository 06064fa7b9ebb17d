/*
 * Handles upload intents for one content type on a HandlerThread named after the type. Each
 * message starts a download pass for the type and records backup on or off in the stats. It then
 * adds local rows changed since the last sync to the upload queue inside one database transaction.
 * Queued stats and the last sync time are updated after that. An upload starts only when queuing
 * succeeds and the type's CloudState is enabled.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.worker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Process;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudQueueDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudQueue;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.stats.cloud.CloudBackupStats;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudDownloadService;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudSyncHelper;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudUploadService;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.SyncWorker;
import com.fenvilix.framework.permissions.PermissionHelper;

import java.util.Date;

public class UploadWorker implements SyncWorker.MessageConsumer {

    private final Context context;
    private final IContent content;

    public static SyncWorker createWorker(Context context, SyncWorker.WorkerHost host, ContentType type) {

        HandlerThread uploadThread = new HandlerThread( type.name(), Process.THREAD_PRIORITY_BACKGROUND );

        uploadThread.start( );

        return new SyncWorker(uploadThread.getLooper( ), host, new UploadWorker(context, type));
    }

    public UploadWorker(Context context, ContentType type) {

        ContentCollection contentCollection = Ioc.getInstance().get(ContentCollection.class);

        this.context = context.getApplicationContext();
        this.content = contentCollection.getContents( ).get(type);
    }

    @Override
    public void process( Intent intent ) {

        // A download pass is requested first, before any local changes are queued.
        CloudDownloadService.startDownload(context, content.getContentType());

        if( new CtxSettingsAdapter(context).isBackupOn() ){
            new CloudBackupStats(context).backupOn();
        } else {
            new CloudBackupStats(context).backupOff();
        }

        if (queueLocalChanges(context, content)) {

            CloudState cloudState = new CloudStateDao(context).getState(content.getContentType());
            if (isEnabled(cloudState)) {
                CloudUploadService.startUpload(context, content.getContentType());
            }

        }

    }

    /**
     * Returns false without queuing when the type's state is missing or disabled, or when its
     * permission is not granted. It also returns false when interrupted part way through.
     */
    private boolean queueLocalChanges(Context context, IContent content) {

        CloudStateDao cloudStateDao = new CloudStateDao(context);
        CloudQueueDao cloudQueueDao = new CloudQueueDao(context);

        CloudState cloudState = cloudStateDao.getState(content.getContentType());

        if (!isEnabled(cloudState) || !PermissionHelper.hasPermission(context, content.getContentType().getPermission()))
            return false;

        Date lastSync = cloudState.lastSync;
        Date now = new Date();
        Cursor c = null;

        String filter = null;
        String[] args = null;

        switch (content.getContentType()) {
            case Images:
            case Videos:
                // MediaStore date_modified is in seconds, so the millisecond times are divided by
                // 1000; 12,345 ms becomes "12". A null lastSync leaves the filter null, and then
                // every row is queued.
                if (lastSync != null) {
                    filter = "date_modified between ? and ?";
                    args = new String[]{"" + lastSync.getTime() / 1000, "" + now.getTime() / 1000};
                }
                c = content.open(filter, args, "date_modified ASC");
                break;
            case Contacts:
                // On SDK 18 and lower the contact update timestamp column is not queried, so every
                // contact is queued on each pass.
                if (android.os.Build.VERSION.SDK_INT > 18) {
                    if (lastSync != null) {
                        filter = "contact_last_updated_timestamp between ? and ? ";
                        args = new String[]{"" + lastSync.getTime(), "" + now.getTime()};
                    }
                    c = content.open(filter, args, "contact_last_updated_timestamp ASC");
                } else {
                    c = content.open();
                }
                break;
            case Sms:
                if (lastSync != null) {
                    // SMS dates are compared in milliseconds, so the times are used as they are.
                    filter = "date between ? and ?";
                    args = new String[]{"" + lastSync.getTime(), "" + now.getTime()};
                }
                c = content.open(filter, args, "date ASC");
                break;
            // Other types open no cursor, yet the stats and sync time below are still updated.
            default:
                break;
        }

        if (c != null) {

            // The transaction makes the inserts all or nothing.
            cloudQueueDao.getDatabase().beginTransaction();

            for (int idx = 0; idx < c.getCount(); idx++) {
                c.moveToPosition(idx);
                long key = content.getKey(c);

                CloudQueue cloudQueue = new CloudQueue();

                cloudQueue.type = content.getContentType();
                cloudQueue.key = key;
                cloudQueue.timeStamp = content.getCreateDate(c);
                cloudQueue.name = content.getDisplayName(c);

                cloudQueueDao.insert(cloudQueue);

                // On interrupt the transaction ends without being marked successful, so the
                // inserts roll back. Returning early also leaves lastSync unchanged, so the same
                // window is scanned again next time.
                if (Thread.currentThread().isInterrupted()) {
                    cloudQueueDao.getDatabase().endTransaction();
                    c.close();
                    return false;
                }

            }

            cloudQueueDao.getDatabase().setTransactionSuccessful();
            cloudQueueDao.getDatabase().endTransaction();
            c.close();
        }

        CloudSyncHelper.updateQueuedStats(context, content.getContentType());

        // Storing now as lastSync makes the next pass start from this moment.
        cloudStateDao.updateSynced(content.getContentType(), now);

        return true;

    }

    private boolean isEnabled(CloudState cloudState) {
        return cloudState != null && cloudState.enabled;
    }

}
