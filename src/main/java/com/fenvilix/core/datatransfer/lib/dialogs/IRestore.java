/*
 * Callback that continues a restore, required to be Serializable.
 */
package com.fenvilix.core.datatransfer.lib.dialogs;

import java.io.Serializable;

public interface IRestore extends Serializable {
    void runRestore();
}
