/*
 * Checked exception wrapping a cause; runners treat it as a task stop.
 */
package com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers;

public class CtxEventException extends Exception {
    public CtxEventException(Exception ex) {
        initCause(ex);
    }
}
