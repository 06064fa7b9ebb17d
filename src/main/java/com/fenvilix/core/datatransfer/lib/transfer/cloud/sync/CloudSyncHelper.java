/*
 * Keeps the cloud sync bookkeeping in the database. When an upload finishes, its queue row becomes
 * a cloud data record. Per-type queued, failed, sent and byte counts are recomputed into the
 * CloudState row for that type. It also checks for a known MD5, decides whether a sync pass is
 * skipped, and finds the local row that matches a remote item. The stats methods and
 * completeQueueItem are static synchronized, so they serialise on the class and their
 * read-then-write of a CloudState row does not interleave.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync;

import android.content.Context;
import android.database.Cursor;

import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDataDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudQueueDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudData;
import com.fenvilix.core.datatransfer.lib.database.model.CloudQueue;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.receivers.CloudSyncReceiver;
import com.fenvilix.framework.hub.Hub;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CloudSyncHelper {

    /**
     * Records the cloud data row and refreshes sent stats only when this call actually deleted the
     * queue row. If the same queue id is completed twice, the second call finds nothing to delete
     * and writes nothing. metaData must be non-null here, because its content type is read even
     * though insertCloudData accepts null.
     */
    public static synchronized void completeQueueItem(Context context, IMetaData metaData, CloudQueue cloudQueue) {

        CloudQueueDao cloudQueueDao = new CloudQueueDao(context);

        if(cloudQueueDao.delete(cloudQueue.id)){
            insertCloudData(context, cloudQueue, metaData);
            updateSentStats(context, metaData.getContentType());
        }

    }

    /**
     * Copies the queued and failed counts that CloudQueueDao computes for the type into that
     * type's CloudState. If the type has no state row, nothing is written.
     */
    public static synchronized void updateQueuedStats(Context context, ContentType type){
        CloudQueueDao cloudQueueDao = new CloudQueueDao(context);
        CloudStateDao cloudStateDao = new CloudStateDao(context);

        CloudState cloudState = cloudStateDao.getState(type);

        if(cloudState != null){
            CloudQueueDao.Stats stats = cloudQueueDao.getStats(type);
            cloudState.queued = stats.queued;
            cloudState.failed = stats.failed;
            cloudStateDao.updateQueued(cloudState);
        }
    }

    /**
     * Sent count and byte total come from CloudDataDao and are filtered by the current settings
     * tag code. Returns false without writing when the type has no state row.
     */
    public static synchronized boolean updateSentStats(Context context, ContentType type) {
        CloudStateDao cloudStateDao = new CloudStateDao(context);
        CloudState cloudState = cloudStateDao.getState(type);

        if (cloudState == null)
            return false;

        CloudDataDao cloudDataDao = CloudDataDao.getInstance(context);

        CloudDataDao.Stats stats = cloudDataDao.getStats(Hub.getSettings(context).getTagCode(), type);

        cloudState.sent = stats.count;
        cloudState.bytesSent = stats.size;

        cloudStateDao.updateSent(cloudState);

        return true;
    }

    /**
     * Builds a CloudData from the queue row, stamped with the current time and tag code, and uses
     * the queue name as the remote key.
     */
    public static void insertCloudData(Context context, CloudQueue cloudQueue, IMetaData metaData) {

        CloudDataDao cloudDataDao = CloudDataDao.getInstance(context);
        CloudData cloudData = new CloudData();
        cloudData.type = cloudQueue.type;
        cloudData.key = cloudQueue.key;
        cloudData.remoteKey = cloudQueue.name;
        cloudData.syncDate = new Date();

        cloudData.tagCode = Hub.getSettings(context).getTagCode();

        // File details are filled only when metadata is given. The name is the last path segment,
        // so "/sdcard/DCIM/a.jpg" gives "a.jpg".
        if (metaData != null) {
            cloudData.createDate = metaData.getCreateDate();
            cloudData.md5 = metaData.getMd5();
            cloudData.size = metaData.getFileSize();
            cloudData.localPath = metaData.getFilePath();
            cloudData.name = new File(metaData.getFilePath()).getName();
            cloudData.title = metaData.getTag();
        }

        cloudDataDao.insert(cloudData);

    }

    public static boolean hasMatchingMd5(Context context, String tagCode, String md5) {

        CloudDataDao cloudDataDao = CloudDataDao.getInstance(context);

        return cloudDataDao.md5(tagCode, md5);

    }

    /**
     * True only when all three hold: no auth code is needed, the remote has not been marked
     * synced, and no CloudSyncReceiver run is scheduled.
     */
    public static boolean shouldSkipSync(Context context) {

        CtxSettingsAdapter ctxSettingsAdapter = new CtxSettingsAdapter(context);

        return (!CloudAuth.needsAuthCode(context) && !ctxSettingsAdapter.isCloudRemoteSynced() && !CloudSyncReceiver.isScheduled(context));
    }

    /**
     * Searches local content for the item described by transferData and returns its key. It
     * returns -1 when nothing matches, when the query yields no cursor, or when reading is denied
     * with a SecurityException. The finally block closes the cursor on every path.
     */
    public static long findRemoteKey(IContent content, ViewData transferData) {
        Cursor c = null;

        try {
            switch (transferData.type) {
                // Contacts are matched by display name, and a null title matches contacts with no
                // name.
                case Contacts: {

                    if (transferData.title == null) {
                        c = content.open("display_name is null", null, "");
                    } else {
                        c = content.open("display_name = ?", new String[]{transferData.title}, "");
                    }
                    break;
                }
                case Sms: {
                    // The stored SMS date is in milliseconds. It is divided by 1000 and formatted
                    // by SQLite as UTC "yyyy-MM-dd HH:mm:ss", so createDate is formatted the same
                    // way in UTC. The comparison works at one-second precision.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String ds = sdf.format(transferData.createDate);
                    c = content.open("address = ? and datetime(date / 1000,'unixepoch')  = ?",
                            new String[]{transferData.title, ds}, "");

                    break;
                }
                default: {
                    // Other types narrow candidates by exact byte size only, and the MD5 check
                    // below makes the final choice.
                    c = content.open("_size = ?", new String[]{String.valueOf(transferData.size)}, "");
                    break;
                }
            }

            if (c != null) {
                for (int i = 0; i < c.getCount(); i++) {
                    IMetaData metaData = content.getMetaData(c, i);

                    // The first candidate row whose MD5 equals the item's MD5 wins.
                    if (transferData.md5.equals(metaData.getMd5())) {
                        return content.getKey(c);
                    }
                }
            }
        } catch (SecurityException e){
            return -1;
        } finally {
            if (c != null)
                c.close();
        }

        return -1;
    }

}
