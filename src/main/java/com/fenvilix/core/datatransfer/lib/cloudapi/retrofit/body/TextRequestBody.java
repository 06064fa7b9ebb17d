/*
 * Wraps a string as an upload body with no file name, encoding it once so that length() and
 * writeTo agree on the byte count.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.body;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import retrofit.mime.TypedOutput;

public class TextRequestBody implements TypedOutput {	
	private final String contentType;
	private final byte[] bytes;
	
	public TextRequestBody(String contentType, String value) {
		this.contentType = contentType;
		// Uses the platform default charset; length() counts these bytes, not characters, so
		// multi-byte characters make it exceed value.length().
		bytes = value.getBytes(Charset.defaultCharset());
	}

	@Override
	public String fileName() {
		return null;
	}

	@Override
	public String mimeType() {
		return contentType;
	}

	@Override
	public long length() {
		return bytes.length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(bytes);
	}
}
