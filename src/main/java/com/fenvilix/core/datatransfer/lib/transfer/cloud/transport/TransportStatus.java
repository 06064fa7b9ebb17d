/*
 * Mutable holder for one transfer's result: its outcome status plus free-form reference and
 * message strings.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.transport;

import java.io.Serializable;

public class TransportStatus {
    public Status status;
    public String reference;
    public String message;

    public enum Status implements Serializable {
        Completed,
        Failed,
        Duplicate;
    }

}
