package com.fenvilix.core.datatransfer.lib.state.session.enums;

/**
 * Backup is the old phone that sends its content, Restore the new phone that receives it.
 */
public enum TransferMode {
    Backup,
    Restore
}
