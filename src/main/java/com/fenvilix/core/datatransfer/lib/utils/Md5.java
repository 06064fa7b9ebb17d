package com.fenvilix.core.datatransfer.lib.utils;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 checksums, as lower-case hex, of a file or of a text (its UTF-8 bytes). Transfers skip
 * items whose checksum is already known.
 */
public class Md5 {

    /**
     * The uri is a file path, with or without the file scheme.
     */
    public String createChecksum(Uri fileUri) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(fileUri.getPath());
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    public String createChecksum(String text) {
        return toHex(newDigest().digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
