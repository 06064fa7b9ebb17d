/*
 * Streams a file from a byte offset to its end as an upload body, so a transfer can resume partway
 * through. length() is the count of bytes left after offset. writeTo seeks there and copies them
 * in 4096-byte pieces, reporting each piece to the ProgressUpdater and checking for thread
 * interruption between pieces.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.body;

import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import retrofit.mime.TypedOutput;

public class ProgressRequestBody implements TypedOutput {
	private final File source;
	private final String contentType;
	private final long offset;
	private final ProgressUpdater updater;
	
	
	public ProgressRequestBody(ProgressUpdater updater, String contentType, File source, long offset) {
		this.contentType = contentType;
		this.source = source;
		this.offset = offset;
		this.updater = updater;
	}
	
	@Override
	public String fileName() {
		return source.getName();
	}

	@Override
	public String mimeType() {
		return contentType;
	}

	@Override
	public long length() {
		return source.length() - offset;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		RandomAccessFile sourceFile = null;
		long toSend = this.length();
		long read = 0;
		long maxChunkSize = 4096;
		int maxRead = 0;
		
        try {
            sourceFile = new RandomAccessFile(source.getPath(), "r");
            sourceFile.seek(offset);
            byte[] data = new byte[(int) maxChunkSize];
            
            // The first read is capped at 4096. For a 10,000-byte remainder the reads are 4096,
            // 4096, then 1808, with each size recomputed after the write below.
            if (toSend > maxChunkSize) {
        		maxRead = (int) maxChunkSize;
        	} else {
        		maxRead = (int)toSend;
        	}
            
            while (read < toSend) {
            	int readLength = sourceFile.read(data, 0, maxRead);
            	
            	if (readLength != maxRead) {
            		throw new IOException("Invalid size");
            	}
            	
                out.write(data, 0, readLength);
                read += readLength;
                updater.transferred(maxRead);
                
                if (toSend - read > maxChunkSize) {
                	maxRead = (int)maxChunkSize;
                } else {
                	maxRead = (int)(toSend - read);
                }
                
				// Checked after each piece is written and reported, so interrupting the uploading
				// thread stops the body once the current piece is done, surfacing as
				// InterruptedIOException.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedIOException();
				}
            }            
        } finally {
            if (sourceFile != null) sourceFile.close();
        }
	}
	
}
