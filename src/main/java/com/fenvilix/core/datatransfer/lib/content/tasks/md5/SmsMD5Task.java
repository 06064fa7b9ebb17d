/*
 * Collects an MD5 value for each SMS row into the shared ContentCollection during the transfer
 * sequence. run pulls the context and collection from the Ioc container, exits quietly if SMS
 * permission is absent, and otherwise reads the SMS cursor row by row while holding a static lock.
 * waitForCompletion locks the same object, which lets a caller wait for a running pass to finish.
 */
package com.fenvilix.core.datatransfer.lib.content.tasks.md5;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;
import com.fenvilix.framework.permissions.PermissionHelper;

public class SmsMD5Task implements SequenceTask {
    /**
     * Static, so one lock covers all SmsMD5Task instances, separate from the locks of the contact,
     * image and video tasks.
     */
    private static Object lock = new Object();

    private Context context;
    private ContentCollection collection;
    private Ioc ioc = Ioc.getInstance();

    public ContentType getContentType() {
        return ContentType.Sms;
    }

    @Override
    public void run() throws Exception {
        context = (Context) ioc.get(TransferContext.class);

        // No permission means a normal return with no SMS hashes rather than an exception.
        if (!PermissionHelper.hasPermission(context, ContentType.Sms.getPermission())) {
            return;
        }

        synchronized (lock) {
            Cursor cursor = null;
            try {
                collection = ioc.get(ContentCollection.class);
                IContent content = collection.getContents().get(getContentType());

                cursor = content.open();
                // With a null cursor nothing is hashed, and finally skips close because cursor is
                // still null.
                if (cursor == null) {
                    return;
                }

                // getMetaData gets the index of the row to read; a cursor with 4 rows gives hashes
                // for indexes 0 to 3 in order.
                for (int i = 0; i < cursor.getCount(); i++) {

                    IMetaData metaData = content.getMetaData(cursor, i);
                    collection.addMd5(metaData.getMd5());

                    // The interrupt is tested only after the row's hash is added, so that hash
                    // remains; the exception leaves through finally, which closes the cursor.
                    if (Thread.currentThread().isInterrupted()) {
                        Log.d("SequenceTask", "SMS MD5 interrupted");
                        throw new InterruptedException();
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    // Blocks until a running task has released the lock.
    public static synchronized void waitForCompletion() {
        // The body just takes and drops lock; being static synchronized, the method also lets only
        // one waiter at a time reach it.
        synchronized (lock) {

        }
    }
}
