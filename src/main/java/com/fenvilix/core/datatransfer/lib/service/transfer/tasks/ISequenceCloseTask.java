/*
 * Task that first receives the handler's detached pool to shut it down.
 */
package com.fenvilix.core.datatransfer.lib.service.transfer.tasks;

import java.util.concurrent.ExecutorService;

public interface ISequenceCloseTask extends SequenceTask {
    void shutdown(ExecutorService executor);
}
