/*
 * Sends one file over a CkSocket in ChunkerBase's chunk layout. Each chunk is read into
 * chunkBytes, the whole 256000-byte array is appended to buffer, and the tail past the chunk
 * length is removed before sending. If the file can't be opened or read, failed is set and the
 * chunks still go out, filled with whatever chunkBytes holds. The peer therefore still receives
 * the declared byte count. A send failure or a thread interrupt closes the file and throws.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.session2;

import android.content.Context;
import android.util.Log;

import com.chilkatsoft.CkSocket;
import com.fenvilix.core.datatransfer.lib.exceptions.ConnectionException;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

public class ChunkSender extends ChunkerBase {

    public ChunkSender(Context ctx, ProgressUpdater updater) {
        super(ctx);
        progress = updater;
    }

    public void sendFile(CkSocket socket, String filePath, long fileSize) throws IOException {
        if (socket == null) throw new ConnectionException("socket is null");

        this.filePath = filePath;
        Log.d(logTag, "Sending: " + filePath + " (" + socket.get_MaxSendIdleMs() + ")");
        this.fileSize = fileSize;
        initChunks();
        try {
            file = new RandomAccessFile(filePath, "r");
        } catch(Exception e) {
            handleBadFile(e);
        }

        boolean result;

        while (hasMoreChunks()) {
            sendChunk();

            // handleSendError always throws, so a failed send ends the transfer here.
            result = socket.SendBytes(buffer);
            if (!result) {
                handleSendError(socket, true);
            }
            progress.transferred(buffer.getSize());
            if (Thread.currentThread().isInterrupted()) {
                Log.d(logTag, "Chunker thread interrupted");
                closeFile();
                throw new InterruptedIOException();
            }
        }
        Log.d(logTag, "Sending: " + filePath + " is complete");
        closeFile();
        progress.complete();
    }

    private void sendChunk() {
        // index is advanced before reading, so in the log below it is 1-based.
        chunkSize = chunkSizes[index++];
        readChunk();

        Log.d(logTag, String.format("%s: Chunk %d of %d, bytes: %d of %d",
                failed ? "Padding" : filePath, index, chunkCount, (index - 1) * 256000 + chunkSize, fileSize));
        buffer.clear();

        // Full chunks give 0 and nothing is removed. For an 88000-byte last chunk, 168000 bytes
        // are removed starting at offset 88000, leaving exactly 88000 to send.
        final int paddingSize = 256000 - chunkSize;
        buffer.appendByteArray(chunkBytes);
        if (paddingSize > 0) buffer.removeChunk(chunkSize, paddingSize);
    }

    void readChunk() {
        if(!failed) {
            try {
                // readFully throws EOFException if the file is shorter than declared. That is
                // handled as a bad file, not as a socket error.
                file.readFully(chunkBytes, 0, chunkSize);
            } catch (IOException e) {
                handleBadFile(e);
            }
        }
    }
}
