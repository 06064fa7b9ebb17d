/*
 * Streams one fixed-size slice of a file as an upload body. The slice starts at chunkIndex times
 * CHUNK_SIZE, length() gives its byte count, and writeTo copies exactly that many bytes to the
 * output in 4096-byte pieces, reporting each piece to the ProgressUpdater. Every slice but the
 * last is CHUNK_SIZE; the last holds whatever remains.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.body;

import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import retrofit.mime.TypedOutput;

public class ChunkRequestBody implements TypedOutput {
	private final File source;
	private final String contentType;
	private final int chunkIndex;
	private final ProgressUpdater updater;
	
	// 5MB
	public static final long CHUNK_SIZE =  5242880;
	
	public ChunkRequestBody(ProgressUpdater updater, String contentType, File source, int chunkIndex) {
		this.contentType = contentType;
		this.source = source;
		this.chunkIndex = chunkIndex;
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
		// Are we operating on the last chunk (which may be less than CHUNK_SIZE)
		// or any other chunk (always CHUNK_SIZE)?
		if ((chunkIndex * CHUNK_SIZE) + CHUNK_SIZE > source.length()) {
			return source.length() - (chunkIndex * CHUNK_SIZE);
		} else {
			return CHUNK_SIZE;
		}
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		long maxChunkSize = 4096;
		int maxRead = 0;
		long read = 0;
		long toSend = this.length();
		
		RandomAccessFile sourceFile = null;
		
        try {
            sourceFile = new RandomAccessFile(source.getPath(), "r");
            sourceFile.seek(chunkIndex * CHUNK_SIZE);
            byte[] data = new byte[(int) maxChunkSize];
            
            if (toSend > maxChunkSize) {
            	maxRead = (int) maxChunkSize;
            } else {
            	maxRead = (int) toSend;
            }
            
            while (read < toSend) {
            	// A read shorter than requested aborts the body with an IOException, so a file
            	// that shrinks after length() was taken fails instead of sending fewer bytes than
            	// announced.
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
            }            
        } finally {
            if (sourceFile != null) sourceFile.close();
        }
	}
}
