/*
 * Handles the accepting side of the item exchange driven by ContentReceiver. For a given count of
 * items it reads each item's metadata and asks ContentValidator whether to take it, then always
 * sends back a confirmation. If the item is accepted, it receives the item: images and videos
 * through ChunkReceiver into a file placed by FileUtils, contacts and SMS as strings of the
 * declared size. Each accepted item's MD5 goes into the validator once it has been handled, so
 * later checks can use it.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.session2;

import android.util.Log;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.ContentValidator;
import com.fenvilix.core.datatransfer.lib.content.contacts.ContactService;
import com.fenvilix.core.datatransfer.lib.content.dto.ConfirmMetaDataDto;
import com.fenvilix.core.datatransfer.lib.content.dto.MetaData;
import com.fenvilix.core.datatransfer.lib.content.dto.SmsItem;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;

public class ContentSender extends SocketBase {
    protected TransferContext transportService;
    protected ContentCollection contentCollection;
    protected ConfirmMetaDataDto confirmation;
    protected ProgressUpdater progressUpdater;
    protected ChunkReceiver chunkSender;
    protected ContentValidator requestFilter;

    public ContentSender() {
        // Also passed as the Context for ChunkReceiver below, so the registered TransferContext
        // must be a Context.
        transportService = Ioc.getInstance().get(TransferContext.class);
        contentCollection = Ioc.getInstance().get(ContentCollection.class);
        // One DTO is reused for every item; only its requested flag changes.
        confirmation = new ConfirmMetaDataDto();

        progressUpdater = new ProgressUpdater();
        chunkSender = new ChunkReceiver(transportService, progressUpdater);
        requestFilter = new ContentValidator();
    }

    public void transferItems(int totalCount) throws IOException {
        Session session = Ioc.getInstance().get(Session.class);
        // Progress totals come from the session's scan summary, not from totalCount.
        progressUpdater.init(session.getScanSummary());

        // Reads exactly totalCount metadata messages, so it must equal the number of items the
        // peer sends.
        for (int i = 0; i < totalCount; i++) {
            Log.d("SocketBase", "Transfer Loop: " + i + " of " + totalCount);
            IMetaData meta = readMetaData();

            progressUpdater.setType(meta.getContentType());

            boolean accept = requestFilter.shouldTransfer(progressUpdater, meta);
            confirmation.setRequested(accept);

            Log.d("SocketBase", "Sending confirmation: " + accept);
            // The confirmation goes out before any item data is read, matching the metadata,
            // confirmation, data order of each item.
            sendDto(confirmation);

            Log.d("SocketBase", "Confirmation sent");
            if(accept) {
                transferByType(meta);
            }

            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }
        }
        progressUpdater.finish();
    }

    public MetaData readMetaData() throws IOException {
        Log.d("SocketBase", "Wait for metadata");
        String data = receive();
        Log.d("SocketBase", data);
        return new MetaData(data);
    }

    private void transferByType(IMetaData meta) throws IOException {
        switch (meta.getContentType()) {
            case Images:
            case Videos:
                sendFileData(meta);
                // Reached only if receiving did not throw, so items that fail on the socket are
                // not recorded.
                requestFilter.addMd5(meta.getMd5());
                break;
            case Contacts:
                saveContact(meta);
                requestFilter.addMd5(meta.getMd5());
                break;
            case Sms:
                saveSms(meta);
                requestFilter.addMd5(meta.getMd5());
                break;
        }
    }

    private void saveSms(IMetaData meta) throws IOException {
        // Reads exactly the declared number of bytes as one string.
        String offset = receiveBytes(meta.getFileSize());
        new SmsItem(offset).save(transportService);
        progressUpdater.complete(meta.getFileSize());
    }

    private void saveContact(IMetaData meta) throws IOException {
        String contactStr = receiveBytes(meta.getFileSize());
        ContactService.start(transportService, meta.getMd5(), contactStr);
        progressUpdater.complete(meta.getFileSize());
    }

    void sendFileData(IMetaData meta) throws IOException {
        long fileSize = meta.getFileSize();
        // Only the last path element of the peer-supplied name is used. For example, "a/b/c.jpg"
        // is saved as "c.jpg" under the directory FileUtils picks for the type.
        File saveFile = FileUtils.getFile(meta.getContentType(), baseFileName(meta.getFileName()));
        chunkSender.receiveFile(socket, saveFile.getPath(), fileSize);
    }

    private static String baseFileName(String fileName) throws IOException {
        // A null name becomes empty and is rejected below, as are "." and "..", which would name a
        // directory.
        String name = fileName == null ? "" : new File(fileName).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return name;
    }

    public ProgressCollection getProgress() {
        return progressUpdater.getProgressCollection();
    }
}
