/*
 * Small string helpers: a split on a set of delimiter characters, a blank test and an ASCII test.
 */
package com.fenvilix.core.datatransfer.lib.content.contacts;

import java.util.Vector;

public class StringUtils {

    /**
     * Each character of delimeter acts as a separator on its own, and adjacent separators yield
     * empty pieces, so split("a,,b", ",") gives ["a", "", "b"] and split("a,", ",") gives ["a",
     * ""]; with no separator the result holds only the source.
     */
    public static String[] split(String source, String delimeter) {
        Vector dCharPos = new Vector(10);
        int nLen = source.length();
        for (int nInd = 0; nInd < nLen; nInd++)
            if (delimeter.indexOf(source.charAt(nInd)) != -1)
                dCharPos.addElement(new Integer(nInd));

        int nItems = dCharPos.size();
        String[] result = new String[nItems + 1];
        if (nItems == 0) {
            result[0] = source;
            return result;
        }

        result[0] = source.substring(0, ((Integer) dCharPos.elementAt(0))
                .intValue());
        for (int nInd = 1; nInd < nItems; nInd++)
            result[nInd] = source
                    .substring(
                            (((Integer) dCharPos.elementAt(nInd - 1)).intValue() + 1),
                            ((Integer) dCharPos.elementAt(nInd)).intValue());

        // Text after the last separator, or an empty string when the separator is the final
        // character.
        int last = ((Integer) dCharPos.elementAt(nItems - 1)).intValue() + 1;
        result[nItems] = last >= source.length() ? "" : source.substring(last);
        return result;
    }

    /**
     * return true if str is null or blank.
     */
    public static boolean isBlank(String str) {
        // Whitespace-only strings count as blank because of the trim.
        return str == null || str.trim().equals("");
    }

    /** return true if each character in s is valid ASCII */
    public static boolean isAscii( String s ) {
        // A null or empty string counts as ASCII; any character above 127 makes the result false.
        if ( s != null ) {
            for ( int i = 0; i < s.length(); i++ ) {
                char c = s.charAt( i );
                if ( ( c < 0 ) || ( c > 127 ) ) {
                    return false;
                }
            }
        }

        return true;
    }
}
