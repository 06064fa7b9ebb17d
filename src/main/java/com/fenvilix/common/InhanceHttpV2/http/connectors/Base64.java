package com.fenvilix.common.InhanceHttpV2.http.connectors;

import java.nio.charset.Charset;

/**
 * Base64 of a text's UTF-8 bytes, on one line.
 */
public class Base64 {

	public String encode(String text) {
		return android.util.Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), android.util.Base64.NO_WRAP);
	}
}
