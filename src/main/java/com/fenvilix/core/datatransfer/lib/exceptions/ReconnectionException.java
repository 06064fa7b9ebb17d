/*
 * Subtype of ConnectionException, so a catch for ConnectionException also catches it; the default
 * message is the class name.
 */
package com.fenvilix.core.datatransfer.lib.exceptions;

public class ReconnectionException extends ConnectionException {

    public ReconnectionException() {
        super("ReconnectionException");
    }

    public ReconnectionException(String message) {
        super(message);
    }
}
