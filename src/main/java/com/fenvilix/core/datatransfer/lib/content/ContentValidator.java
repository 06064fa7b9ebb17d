/*
 * Decides whether one item should be uploaded. It skips items of unknown type, items whose MD5 is
 * already in the shared ContentCollection, and items larger than the free space on external
 * storage. Each skipped item is reported through updater.complete with its full size.
 */
package com.fenvilix.core.datatransfer.lib.content;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;

public class ContentValidator {
	protected final static String TAG = ContentValidator.class.getSimpleName();
    private ContentCollection collection = null;
    public ContentValidator() {
        // Takes the collection from the injector; addMd5 writes through to that collection's hash
        // set.
        this.collection = Ioc.getInstance().get(ContentCollection.class);
    }

    public void addMd5(String md5) {
        this.collection.addMd5(md5);
    }

    public boolean shouldTransfer(ProgressUpdater updater, IMetaData source) {
    	boolean result = false;
    	long fileSize = source.getFileSize();

    	if (source.getContentType() == ContentType.Unknown) {
    		updater.complete(fileSize, true);

    		Log.d(TAG, "Unknown content type - skipping");
    	} else {
    		Log.d(TAG, "Begin MD5 check");

    		if (this.collection.exists(source.getMd5())) {
    			updater.complete(fileSize, true);

    			Log.d(TAG, "MD5 found, file is a duplicate");
			} else {
				Log.d(TAG, "No MD5 found, checking empty space");
				
				// Example: a 3,000,000-byte file with 2,000,000 bytes free is skipped. When size
				// and free space are equal, the file still passes.
				if (fileSize > getAvailableSpace()) {
					updater.complete(fileSize, true);
					Log.d(TAG, "Not enough space");
				} else {
					Log.d(TAG, "Enough space, return true");
					result = true;
				}
			}
        }

    	return result;
    }

	@SuppressWarnings("deprecation")
	private long getAvailableSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    long blockSize = stat.getBlockSize();
	    // blockSize is a long, so the product is computed in long arithmetic.
	    return stat.getAvailableBlocks() * blockSize;
	}
	
}
