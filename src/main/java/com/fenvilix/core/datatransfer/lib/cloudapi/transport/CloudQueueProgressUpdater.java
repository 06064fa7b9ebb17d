package com.fenvilix.core.datatransfer.lib.cloudapi.transport;

import android.content.Context;

import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudQueueDao;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;

import java.util.HashMap;

/**
 * Updates the cloud queue progress
 */
public class CloudQueueProgressUpdater extends ProgressUpdater {

	/**
	 * The cloud queue key.
	 */
	final long queueKey;

	/**
	 * The cloud queue dao
	 */
	final CloudQueueDao queueDao;

	/**
	 * The current transferred byte count
	 */
	long transferredBytes;

	/**
	 * Creates the progress updater and initializes the item.
	 * 
	 * @param c
	 *            The context
	 * @param queueKey
	 *            The queue item key to use
	 */
	public CloudQueueProgressUpdater(Context c, long queueKey) {
		this.queueKey = queueKey;
		this.queueDao = new CloudQueueDao(c);
		// Each updater starts from zero, so one instance must be used per upload attempt for the
		// stored total to be correct.
		this.transferredBytes = 0;
	}

	/**
	 * Only byte progress is persisted. Init, completion and type callbacks record nothing.
	 */
	@Override
	public void init(HashMap<ContentType, IContent> sources) {
		/* no-op */
	}

	@Override
	public void init(ScanSummary summary) {
		/* no-op */
	}

	@Override
	public void finish() {
		/* no-op */
	}

	@Override
	public void transferred(long bytes) {
		// Each call passes a delta, but the DAO is given the running total on every call. For
		// example, three calls of 4096 bytes store 4096, 8192, then 12288.
		this.transferredBytes += bytes;
		queueDao.updateProgress(queueKey, transferredBytes);
	}

	@Override
	public void complete() {
		/* no-op */
	}

	@Override
	public void complete(long bytes) {
		/* no-op */
	}

	@Override
	public void complete(long bytes, boolean skipped) {
		/* no-op */
	}

	@Override
	public void setType(ContentType type) {
		/* no-op */
	}

	@Override
	public ProgressCollection getProgressCollection() {
		// No progress collection is kept, so this returns null.
		return null;
	}

}
