// Small replacement for the Chilkat class CkString (commercial, not served), written over javax.net.ssl.
package com.chilkatsoft;

public class CkString {
    String value = "";

    public CkString() {
    }

    public String getString() {
        return value;
    }
}
