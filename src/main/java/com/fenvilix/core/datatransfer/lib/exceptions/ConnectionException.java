/*
 * Checked I/O failure for connection problems; the no-argument form uses the class name as its
 * message.
 */
package com.fenvilix.core.datatransfer.lib.exceptions;

import java.io.IOException;

public class ConnectionException extends IOException {

    public ConnectionException() {
        super("ConnectionException");
    }
    public ConnectionException(String message) {
        super(message);
    }

}
