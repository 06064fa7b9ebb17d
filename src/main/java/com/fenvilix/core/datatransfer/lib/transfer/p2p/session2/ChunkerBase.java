/*
 * Shared state and helpers for ChunkSender and ChunkReceiver. It splits a file size into
 * 256000-byte chunks, tracks the current chunk index, owns the open RandomAccessFile and the
 * reusable buffers, and reports errors to AnalyticsTracker. Subclasses set filePath and fileSize,
 * call initChunks, then loop while hasMoreChunks. The fields hold one transfer's state at a time.
 * handleBadFile marks the file as failed without stopping the loop, while handleSendError ends the
 * transfer by throwing.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.session2;

import android.content.Context;
import android.util.Log;

import com.chilkatsoft.CkByteData;
import com.chilkatsoft.CkSocket;
import com.fenvilix.core.datatransfer.lib.exceptions.ConnectionException;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ChunkerBase {
    protected Context context;
    protected ProgressUpdater progress;
    protected static String logTag = "Chunker";

    protected String filePath;
    protected RandomAccessFile file;
    protected int chunkSize;
    int chunkCount;
    protected int index = 0;
    protected int[] chunkSizes;
    protected boolean failed;

    /**
     * Sized to one full chunk and reused for every chunk of every transfer.
     */
    protected final byte[] chunkBytes = new byte[256000];
    protected final CkByteData buffer = new CkByteData();
    long fileSize;
    int lastChunkSize;
    /**
     * Sent with every analytics report so errors can be grouped by this identifier.
     */
    private String identifier = "";

    public ChunkerBase(Context ctx) {
        context = ctx;
        identifier = new CtxSettingsAdapter(ctx).getCtxIdentifier();
    }

    /**
     * Must run after fileSize is set. It resets index and failed so one instance can be reused for
     * the next file.
     */
    protected void initChunks() {
        index = 0;
        failed = false;
        // 600000 gives 2 full chunks with remainder 88000, so 3 chunks. 512000 gives 2 chunks with
        // a last size of 256000. 0 gives no chunks, so the transfer loop never runs.
        chunkCount = (int) (fileSize / 256000);
        lastChunkSize = (int) (fileSize % 256000);
        if (lastChunkSize != 0) {
            chunkCount++;
        }
        chunkSizes = new int[chunkCount];
        for (int i = 0; i < chunkCount; i++) {
            chunkSizes[i] = 256000;
        }
        if (lastChunkSize != 0) {
            chunkSizes[chunkCount - 1] = lastChunkSize;
        } else {
            // When fileSize is 0, chunkCount is 0 and chunkSizes[chunkCount - 1] would throw, so
            // that case is handled first.
            if (fileSize == 0)
                lastChunkSize = 0;
            else
                lastChunkSize = chunkSizes[chunkCount - 1];
        }
    }

    protected boolean hasMoreChunks() {
        return index < chunkCount;
    }

    /**
     * Always throws after closing the file and reporting the socket's error text. The send flag
     * only picks the message.
     */
    protected void handleSendError(CkSocket socket, boolean send) throws ConnectionException {
        closeFile();
        Log.e(logTag, socket.lastErrorText());
        AnalyticsTracker.sendException(context, logTag + " throwSocketConnection()",identifier, new ConnectionException(
                socket.lastErrorText()));
        if (send) {
            throw new ConnectionException("Failed to send file: " + filePath);
        } else {
            throw new ConnectionException("Failed to write to file: " + filePath);
        }
    }

    /**
     * file is not set to null, but a second close on a RandomAccessFile has no effect.
     */
    public void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
                AnalyticsTracker.sendException(context, logTag + " close()",identifier, e);
            }
        }
    }

    /**
     * Does not throw. Callers carry on and check failed to skip file I/O and the completion steps.
     */
    protected void handleBadFile(Exception e) {
        failed = true;
        AnalyticsTracker.sendException(context, logTag + " badFile",identifier, e);
        e.printStackTrace();
    }
}
