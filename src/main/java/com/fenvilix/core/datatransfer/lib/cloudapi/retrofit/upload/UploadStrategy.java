package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.upload;

import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.TransportStatus;

import java.io.IOException;

/**
 * The InterruptedException on upload also carries AuthenticationException and
 * StorageFullException, because both extend it.
 */
public interface UploadStrategy {
	TransportStatus upload(ProgressUpdater updater, IMetaData content) throws InterruptedException, IOException ;	
	
	/**
	 * @return true if an upload of the given size goes through this strategy in chunks
	 */
	boolean needsChunking(Long fileSize);
}
