/*
 * Context wrapper that only delegates to its base; the task runners fetch their context from Ioc
 * keyed by this class.
 */
package com.fenvilix.core.datatransfer.lib.service.transfer;

import android.content.Context;
import android.content.ContextWrapper;

public class TransferContext extends ContextWrapper {
    public TransferContext(Context base) {
        super(base);
    }
}
