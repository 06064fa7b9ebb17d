/*
 * Receives one file over a CkSocket in the chunk layout from ChunkerBase.initChunks and writes
 * each chunk in order into a RandomAccessFile pre-sized to the expected length. Progress is
 * reported after each chunk. If the file can't be opened or written, handleBadFile sets failed.
 * The loop still reads every chunk from the socket so the stream stays in step, but it stops
 * writing, and the file is neither marked complete nor submitted to FileExecutor. A short read or
 * a thread interrupt closes the file and throws.
 */
package com.fenvilix.core.datatransfer.lib.transfer.p2p.session2;

import android.content.Context;
import android.util.Log;

import com.chilkatsoft.CkSocket;
import com.fenvilix.core.datatransfer.lib.exceptions.ConnectionException;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;
import com.fenvilix.core.datatransfer.lib.utils.FileExecutor;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

public class ChunkReceiver extends ChunkerBase {

    public ChunkReceiver(Context ctx, ProgressUpdater updater) {
        super(ctx);
        progress = updater;
    }

    public void receiveFile(CkSocket socket, String filePath, long fileSize) throws IOException {
        if (socket == null) throw new ConnectionException();
        this.filePath = filePath;
        this.fileSize = fileSize;
        initChunks();
        try {
            file = new RandomAccessFile(filePath, "rw");
            // Pre-sizes the file to the declared length. The chunks are then written one after
            // another from offset 0.
            file.setLength(fileSize);
        } catch(Exception e) {
            handleBadFile(e);
        }

        boolean result;

        while (hasMoreChunks()) {
            // The chunk lengths must match the sender's. For example, 600000 bytes arrive as
            // 256000, 256000, then 88000.
            chunkSize = chunkSizes[index];
            buffer.clear();
            result = socket.ReceiveBytesN(chunkSize, buffer);
            if (!result) {
                Log.e("DeChunker", "Didn't receive all " + chunkSize + "bytes");
                // handleSendError always throws, so a short read never reaches writeChunk.
                handleSendError(socket, false);
            }
            writeChunk();

            // Counts the bytes received even when writing has failed, so progress follows the
            // socket and not the file.
            progress.transferred(buffer.getSize());
            index++;
            if (Thread.currentThread().isInterrupted()) {
                closeFile();
                throw new InterruptedIOException();
            }
        }
        closeFile();
        // A file that could not be written is not counted or scanned; the transfer goes on.
        if (!failed) {
            progress.complete();
            FileExecutor.getInstance(context).submit(filePath);
        }
    }

    /**
     * Writes at the current file pointer, which each write advances by the chunk's length.
     */
    void writeChunk() {
        if(!failed) {
            try {
                file.write(buffer.toByteArray());
            } catch (IOException e) {
                handleBadFile(e);
            }
        }
    }
}
