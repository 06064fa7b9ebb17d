package com.fenvilix.core.datatransfer.lib.transfer.cloud.transport;

import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.database.model.CloudDownloadItem;

import java.io.File;
import java.io.IOException;

public interface CloudTransport {
    /**
     * @param md5OfFile    Md5 of the file to upload
     * @param file         File to upload
     * @return Upload status object containing upload result
     */
    TransportStatus upload(long length, IMetaData meta, String md5OfFile, File file) throws InterruptedException, IOException;

    /**
     * @param md5OfFile    Md5 of the file to upload
     * @param file         Path of the file to upload
     * @return Upload status object containing upload result
     */
    TransportStatus uploadFromPath(long length, IMetaData meta, String md5OfFile, String file) throws InterruptedException, IOException;

    TransportStatus download(CloudDownloadItem downloadItem) throws IOException, InterruptedException;
}
