package com.fenvilix.healthchecker.ui.plays.Exceptions;

/**
 * Thrown by the launchers when a test or screen cannot be offered, for example before the device
 * is activated.
 */
public class NotAvailableException extends Exception {

    public NotAvailableException(String message) {
        super(message);
    }
}
