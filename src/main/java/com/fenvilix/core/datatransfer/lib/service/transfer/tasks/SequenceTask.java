/*
 * Unit of work instantiated by class in TransferHandler and then run.
 */
package com.fenvilix.core.datatransfer.lib.service.transfer.tasks;

public interface SequenceTask {
    void run() throws Exception;
}
