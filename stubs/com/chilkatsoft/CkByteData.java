// Small replacement for the Chilkat class CkByteData (commercial, not served), written over javax.net.ssl.
package com.chilkatsoft;

import java.util.Arrays;

public class CkByteData {
    private byte[] data = new byte[0];
    private int size;

    public CkByteData() {
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    public int getSize() {
        return size;
    }

    public void clear() {
        size = 0;
    }

    public void appendByteArray(byte[] bytes) {
        if (size + bytes.length > data.length) {
            data = Arrays.copyOf(data, Math.max(size + bytes.length, data.length * 2));
        }
        System.arraycopy(bytes, 0, data, size, bytes.length);
        size += bytes.length;
    }

    // Removes numBytes bytes from startIndex on; the bytes after them move down.
    public void removeChunk(int startIndex, int numBytes) {
        if (startIndex < 0 || startIndex >= size || numBytes <= 0) return;
        int end = Math.min(size, startIndex + numBytes);
        System.arraycopy(data, end, data, startIndex, size - end);
        size -= end - startIndex;
    }
}
