/*
 * Acts as the SSL listening side of a session that pushes content to a peer. connectToPort
 * generates a key pair and certificate, sets up the listen socket and binds it. acceptConnection
 * then waits for one peer. transferAll walks each requested content type's cursor, sending each
 * item's metadata and waiting for the peer's confirmation. If the peer requests the item, it sends
 * a file through ChunkSender or the record as a string. Progress for all of this goes to one
 * ProgressUpdater. The peer's ScanComplete and TransferComplete messages are read separately and
 * checked by their text.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.session2;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.chilkatsoft.CkCert;
import com.chilkatsoft.CkSocket;
import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.dto.ConfirmMetaDataDto;
import com.fenvilix.core.datatransfer.lib.content.dto.MetaData;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanCompleteMessage;
import com.fenvilix.core.datatransfer.lib.content.dto.TransferCompleteMessage;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.exceptions.ConnectionException;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.utils.NetworkUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;

public class ContentReceiver extends SocketBase {
    protected Context context;

    /**
     * 300000 ms, the overall limit for both binding and accepting.
     */
    protected final int timeoutMs = 5 * 60 * 1000;
    protected NetworkUtils networkUtils;
    protected int port;
    protected CkSocket listenSocket;
    protected ProgressUpdater progressUpdater;
    /**
     * Sends image and video files over the accepted socket and reports to the same
     * progressUpdater.
     */
    protected ChunkSender chunkReceiver;

    public ContentReceiver() {
        // The TransferContext registered in Ioc is cast to Context, so it must be one.
        context = (Context) Ioc.getInstance().get(TransferContext.class);
        networkUtils = new NetworkUtils(context);
        progressUpdater = new ProgressUpdater();
        chunkReceiver = new ChunkSender(context, progressUpdater);
    }

    @Override
    public void connectToPort(int port) throws IOException {
        ipAddress = networkUtils.getLocalIpAddress();
        this.port = port;
        setupSsl();
        bindAndListen();
    }

    private void bindAndListen() throws IOException {
        boolean result;
        long startTime = System.currentTimeMillis();
        // Retries the bind every 500 ms and throws once more than timeoutMs has passed.
        while (!Thread.currentThread().isInterrupted()) {
            // Backlog of 1, since only one peer is accepted.
            result = listenSocket.BindAndListen(port, 1);
            if(!result) {
                if (System.currentTimeMillis() - startTime > timeoutMs) {
                    throw new ConnectionException("Timeout");
                }
                listenSocket.SleepMs(500);
            } else {
                if (Thread.currentThread().isInterrupted()) {
                    close();
                    throw new InterruptedIOException();
                }
                break;
            }
        }
    }

    public void acceptConnection() throws IOException {
        Log.d("SocketBase", "Waiting for Connection");
        long startTime = System.currentTimeMillis();

        while (!Thread.currentThread().isInterrupted()) {
            // Each attempt waits up to 5000 ms, then sleeps 500 ms, until more than 300000 ms have
            // passed in total.
            socket = listenSocket.AcceptNextConnection(5000);
            if (socket == null) {
                if (System.currentTimeMillis() - startTime> timeoutMs) {
                    throw new ConnectionException("Timeout");
                }
                listenSocket.SleepMs(500);
            } else {
                if (Thread.currentThread().isInterrupted()) {
                    close();
                    throw new InterruptedIOException();
                }
                // A peer that sends or reads nothing for 10 s makes socket operations fail.
                socket.put_MaxReadIdleMs(10000);
                socket.put_MaxSendIdleMs(10000);
                Log.d("SocketBase", "Connected");
                break;
            }
        }
        // Reached when an interrupt ends the loop before any connection arrives.
        if (socket == null) {
            throw new ConnectionException("Unable to create connection");
        }
    }

    private void setupSsl() throws ConnectionException {
        listenSocket = createSocket();
        SslCertManager certManager = new SslCertManager(context);
        // New keys on every connectToPort overwrite the PEM files that loadCertForSocket reads
        // next.
        certManager.generateKeys();
        // The password is the public-key identifier from generateKeys followed by "00x".
        setPassword(certManager.getPublicKey() + "00x");

        CkCert cert = certManager.loadCertForSocket(listenSocket);
        // On failure the Chilkat error text becomes the exception message.
        boolean result = listenSocket.InitSslServer(cert);
        if (!result) {
            throw new ConnectionException(listenSocket.lastErrorText());
        }
    }

    @Override
    public void closeGracefully() {
        super.closeGracefully();
        // The graceful close allows the listen socket up to 20000 ms to close, while close below
        // allows 1000 ms.
        if (listenSocket != null) listenSocket.Close(20000);
    }

    @Override
    public void close() {
        super.close();
        if (listenSocket != null) listenSocket.Close(1000);
    }

    public int randomPort() {
        // Random port between 1000 and 8999
        return 1000 + new SecureRandom().nextInt(8000);
    }

    public ScanCompleteMessage receiveScanComplete() throws ConnectionException {
        // Waits up to 300000 ms. Any message whose text isn't exactly "ScanComplete" is treated as
        // a protocol error.
        String message = receiveWithTimeout(1000 * 60 * 5);
        ScanCompleteMessage scanCompleteMessage = new ScanCompleteMessage(message);
        if (scanCompleteMessage.getMsg().equals("ScanComplete")) {
            return scanCompleteMessage;
        } else {
            throw new ConnectionException("unexpected message");
        }
    }

    public TransferCompleteMessage receiveTransferComplete() throws ConnectionException {
        String message = receiveWithTimeout(1000 * 60 * 5);
        TransferCompleteMessage completeMessage = new TransferCompleteMessage(message);
        if (completeMessage.getMsg().equals("TransferComplete")) {
            return completeMessage;
        } else {
            throw new ConnectionException("unexpected message");
        }
    }

    public void transferAll(LinkedHashMap<ContentType, IContent> contentRequested) throws IOException {
        // Types are sent in the LinkedHashMap's insertion order, and progress totals come from the
        // same map.
        progressUpdater.init(contentRequested);
        for (IContent content : contentRequested.values()) {
            transferContent(content);
        }
        progressUpdater.finish();
    }

    // Sends every item of one content type
    public void transferContent(IContent content) throws IOException {
        progressUpdater.setType(content.getContentType());
        Cursor cursor = null;
        try {
            cursor = content.open();
            // Each item takes one round trip: metadata out, confirmation in, then the item only if
            // requested.
            for (int i = 0; i < cursor.getCount(); i++) {
                MetaData meta = (MetaData) content.getMetaData(cursor, i);
                sendDto(meta);

                if(receiveConfirmation().isRequested()) {
                    sendItem(content, meta);
                } else {
                    // item declined by the other side
                    progressUpdater.complete(meta.getFileSize(), true);
                }

                // Interrupts are checked after each item, so an item already being sent always
                // finishes.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException();
                }
            }
        } catch(Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public ConfirmMetaDataDto receiveConfirmation() throws ConnectionException {
        String json = receive();
        return new ConfirmMetaDataDto(json);
    }

    // Transfer Single Item according to type
    public void sendItem(IContent content, IMetaData meta) throws IOException {
        // Types other than these four send nothing after the confirmation and update no progress.
        switch (content.getContentType()) {
            case Images:
            case Videos:
                // Progress for files is reported chunk by chunk inside sendFile.
                chunkReceiver.sendFile(socket, meta.getFilePath(), meta.getFileSize());
                break;
            case Contacts:
                sendMetaData(meta);
                break;
            case Sms:
                sendMetaData(meta);
                break;
        }
    }

    private void sendMetaData(IMetaData meta) throws IOException {
        // The whole record goes as one string, and progress is credited with the metadata's size.
        sendString(meta.getData());
        progressUpdater.complete(meta.getFileSize());
    }

    public ProgressCollection getProgress() {
        return progressUpdater.getProgressCollection();
    }
}
