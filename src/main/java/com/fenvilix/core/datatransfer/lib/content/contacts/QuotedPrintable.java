/*
 * Decodes quoted-printable bytes by overwriting the input array and reports the decoded length;
 * decodeToString then builds a String from that decoded prefix.
 */
package com.fenvilix.core.datatransfer.lib.content.contacts;

import java.io.UnsupportedEncodingException;

public class QuotedPrintable {

    private static byte tab = 9;         // used in decoding
    private static byte lineFeed = 10;     // used in decoding
    private static byte carriageReturn = 13;     // used in decoding

    public static int decodeInPlace(byte[] encoded){
        int iOut = 0;
        int end = encoded.length;

        // iOut never exceeds iIn, so writes never overtake reads and the same array can hold the
        // output.
        for (int iIn = 0; iIn < end; iIn++) {
            // '=' counts as an escape only when at least two bytes follow it; otherwise it falls
            // through and is copied as a literal character.
            if ((encoded[iIn] == '=')&&((end - iIn)>2)) {
                //skip soft line breaks
                if((encoded[iIn + 1] == carriageReturn) && (encoded[iIn + 2] == lineFeed)) {
                    iIn += 2;
                    continue;
                }
                else if ((isHexDigit(encoded[iIn + 1])) && (isHexDigit(encoded[iIn + 2]))) {
                    // For example '=4A' gives 16*4 + 10 = 74; lowercase hex is not accepted, so
                    // '=4a' is copied as plain text.
                    encoded[iOut] = (byte)(16 * hexValue(encoded[iIn + 1]) + hexValue(encoded[iIn + 2]));
                    iIn += 2;
                    ++iOut;
                    continue;
                }
            }

            //copy bytes that are in range.
            if(((encoded[iIn] >= 32) && (encoded[iIn] <= 127))||
                    (encoded[iIn] == tab)||(encoded[iIn] == carriageReturn)||(encoded[iIn] == lineFeed)) {
                // Java bytes are signed, so input values 128-255 are negative and fail the range
                // test; they are dropped along with control characters other than tab, CR and LF.
                encoded[iOut++] = encoded[iIn];
            }
        }
        // Length of the decoded data; bytes from this index onward are leftover input.
        return iOut;
    }

    private static boolean isHexDigit(byte value){
        return ((value >= '0') && (value <= '9')) || ((value >= 'A') && (value <= 'F'));
    }

    private static byte hexValue(byte binary){
        return (byte)Character.digit((char)binary, 16);
    }

    public static String decodeToString(byte[] bytes,String charset){
        int bytesn=decodeInPlace(bytes);
        try{
            return new String(bytes,0,bytesn,charset);
        }catch(UnsupportedEncodingException x){
            // If the charset name is unsupported, the platform default charset is used instead.
            return new String(bytes,0,bytesn);
        }
    }

}
