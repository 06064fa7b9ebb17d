/*
 * Encodes bytes as standard Base64 text into any Appendable, writing a separator after every
 * maxCols output characters so long values can be folded into lines. Both encoders pack input
 * bytes into a 24-bit buffer and emit four 6-bit characters per full group, then flush a partial
 * group followed by '=' padding. The second variant lets the first line be shorter by offset
 * characters. The static initializers build the alphabet first and the reverse table from it, so
 * their order matters.
 */
package com.fenvilix.core.datatransfer.lib.content.contacts;

import java.io.IOException;

public class Base642 {


    /**
     * Filled by the static block below with A-Z, a-z, 0-9, '+' and '/', so each index equals the
     * 6-bit value it encodes.
     */
    private static char[] alphabet = new char[64];

    static {
        int pos = 0;
        for (char c = 'A'; c <= 'Z'; c = (char) (c + 1))
            alphabet[(pos++)] = c;
        for (char c = 'a'; c <= 'z'; c = (char) (c + 1))
            alphabet[(pos++)] = c;
        for (char c = '0'; c <= '9'; c = (char) (c + 1))
            alphabet[(pos++)] = c;
        alphabet[(pos++)] = '+';
        alphabet[(pos++)] = '/';
    }

    /**
     * Reverse lookup indexed by character code, holding -1 for characters outside the alphabet and
     * the 6-bit value otherwise; it depends on alphabet already being filled by the earlier static
     * block.
     */
    private static byte[] decodeTable = new byte[128];

    static {
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            decodeTable[alphabet[i]] = (byte) i;
        }
    }


    public static void encodeLines(Appendable out, byte[] data, int maxCols, String separator) throws IOException {
        int buf = 0;
        int bufCount = 0;
        int cols = 0;
        for (byte b : data) {
            // Masking with 0xFF keeps a negative byte from sign-extending into the higher bits of
            // the buffer.
            buf = buf << 8 | b & 0xFF;
            bufCount += 8;
            if (bufCount == 24) {
                for (int i = 0; i < 4; i++) {
                    // Takes the top 6 of the 24 valid bits, then the left shift moves the next 6
                    // bits into that position.
                    out.append(alphabet[(buf >>> 18 & 0x3F)]);
                    buf <<= 6;
                    cols++;
                    if (cols % maxCols == 0)
                        out.append(separator);
                }
                buf = 0;
                bufCount = 0;
            }
        }
        // Padding depends on the leftover bytes: none gives 0, one byte (8 bits) gives two '=',
        // and two bytes (16 bits) give one.
        int padding = (3 - bufCount / 8) % 3;
        // Left-aligns the leftover bits in the 24-bit frame so the same extraction works; for one
        // byte the loop runs twice (8, 2, then -4) and writes 2 characters, and for two bytes it
        // runs three times.
        buf <<= 24 - bufCount;
        while (bufCount > 0) {
            out.append(alphabet[(buf >>> 18 & 0x3F)]);
            buf <<= 6;
            bufCount -= 6;
            cols++;
            if (cols % maxCols == 0)
                out.append(separator);
        }
        while (padding-- > 0) {
            out.append('=');
        }
    }

    public static void encodeLinesWithOffset(Appendable out, byte[] data, int offset, int maxCols, String separator) throws IOException {
        boolean first = true;
        int buf = 0;
        int bufCount = 0;
        int cols = 0;
        for (byte b : data) {
            buf = buf << 8 | b & 0xFF;
            bufCount += 8;
            if (bufCount == 24) {
                for (int i = 0; i < 4; i++) {
                    out.append(alphabet[(buf >>> 18 & 0x3F)]);
                    buf <<= 6;
                    cols++;
                    if (first) {
                        // On the first line the break comes after maxCols - offset characters, and
                        // cols is then reset so later lines count a full maxCols from zero.
                        if (cols % (maxCols - offset) == 0) {
                            out.append(separator);
                            cols = 0;
                            first = false;
                        }
                    } else if (cols % maxCols == 0) {
                        out.append(separator);
                    }
                }
                buf = 0;
                bufCount = 0;
            }
        }
        int padding = (3 - bufCount / 8) % 3;
        buf <<= 24 - bufCount;
        while (bufCount > 0) {
            out.append(alphabet[(buf >>> 18 & 0x3F)]);
            buf <<= 6;
            bufCount -= 6;
            cols++;
            if (cols % maxCols == 0)
                out.append(separator);
        }
        while (padding-- > 0) {
            out.append('=');
        }
    }


}
