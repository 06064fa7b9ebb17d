package com.fenvilix.common.utils;

/**
 * Swaps the five XML special characters with their entity forms.
 */
public class CharEncoding {
	public static final String[] escapeChars = new String[] { "&", "\"", "'", "<", ">" };
	public static final String[] unescapeChars = new String[] { "&amp;", "&quot;", "&apos;", "&lt;", "&gt;" };

	public static boolean containsEscapeChars(String str) {
		boolean retVal = false;
		for (int i = 0; i < escapeChars.length; i++) {
			if (str.contains(escapeChars[i])) {
				retVal = true;
				break;
			}
		}
		return retVal;
	}

	/**
	 * "&" is replaced first so the "&" inside entities added later is not escaped again; "a<b"
	 * becomes "a&lt;b".
	 */
	public static String replaceEscapeChars(String str) {
		for (int i = 0; i < escapeChars.length; i++) {
			str = str.replace(escapeChars[i], unescapeChars[i]);
		}
		return str;
	}

	public static String reverseUnescapeChars(String str) {
		for (int i = escapeChars.length - 1; i >= 0; i--) {
			str = str.replace(unescapeChars[i], escapeChars[i]);
		}
		return str;
	}
}
