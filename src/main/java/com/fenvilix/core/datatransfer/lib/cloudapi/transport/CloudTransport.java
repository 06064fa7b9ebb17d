package com.fenvilix.core.datatransfer.lib.cloudapi.transport;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.ChunkedUploadWS;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.FileDownloadWS;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.ResumableUploader;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.SimpleUploader;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.upload.UploadStrategy;
import com.fenvilix.core.datatransfer.lib.content.ContentValidator;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.database.model.CloudDownloadItem;
import com.fenvilix.core.datatransfer.lib.progress.NullProgressUpdater;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.TransportStatus;
import com.fenvilix.core.datatransfer.lib.utils.TransferUtils;

import java.io.File;
import java.io.IOException;

/**
 * Cloud transport using the upload strategy of the configured transfer type.
 */
public class CloudTransport implements com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.CloudTransport {

	// the context
	private Context c;

	// The uploader
	private UploadStrategy uploader;

	// The download strategy
	private FileDownloadWS downloader;

	// simple data upload
	private SimpleUploader dataTransport;

	// validate content
	private ContentValidator contentSource;

	/**
	 * Needs TransferContext registered in the Ioc before construction. The transfer type is
	 * read once here, so a later change of type does not affect this instance.
	 */
	public CloudTransport() {
		this.c = (Context) Ioc.getInstance().get(TransferContext.class);
		this.contentSource = new ContentValidator();
		this.dataTransport = new SimpleUploader(c);
		this.downloader = new FileDownloadWS(c);

		TransferType synchEnv = (new TransferUtils()).getTransferType(c);
		switch (synchEnv) {
		case GoogleDrive:
			this.uploader = new ResumableUploader(c);
			break;
		default:
			this.uploader = new ChunkedUploadWS(c);
			break;
		}
	}

	@Override
	public TransportStatus upload(long key, IMetaData md, String filePath, File file)
			throws InterruptedException, IOException {
		// by default include the queue key
		CloudQueueProgressUpdater progressUpdater = new CloudQueueProgressUpdater(c, key);

		// Files the strategy says need chunking go through the type-specific uploader. Smaller
		// ones go through the simple uploader.
		return uploader.needsChunking(md.getFileSize()) ? uploader.upload(progressUpdater, md)
				: dataTransport.upload(progressUpdater, md);
	}

	@Override
	public TransportStatus uploadFromPath(long key, IMetaData md, String filePath, String localPath)
			throws InterruptedException, IOException {
		// by default include the queue key
		CloudQueueProgressUpdater progressUpdater = new CloudQueueProgressUpdater(c, key);

		// This always uses a new SimpleUploader, whatever the file size or transfer type.
		return new SimpleUploader(c).upload(progressUpdater, md);
	}

	@Override
	public TransportStatus download(CloudDownloadItem item) throws IOException,
			InterruptedException {
		// Downloads report no progress to the cloud queue.
		NullProgressUpdater progressUpdater = new NullProgressUpdater();
		return downloader.download(progressUpdater, item);
	}

}
