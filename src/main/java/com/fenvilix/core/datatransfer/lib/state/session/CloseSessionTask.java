/*
 * Base for the task that runs when a transfer session closes. It fetches the transfer Context from
 * the Ioc container, runs the SMS permission dialog check with it, and then stops the supplied
 * executor immediately.
 */
package com.fenvilix.core.datatransfer.lib.state.session;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.dialogs.SmsPermissionDialogs;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.ISequenceCloseTask;

import java.util.concurrent.ExecutorService;

public abstract class CloseSessionTask implements ISequenceCloseTask {
    protected Ioc ioc = Ioc.getInstance();

    @Override
    public void shutdown(ExecutorService exec) {
        Context ctx = (Context) Ioc.getInstance().get(TransferContext.class);
        new SmsPermissionDialogs().checkChangeSMSBack(ctx);
        // A null executor is tolerated. shutdownNow interrupts running work and discards queued
        // tasks.
        if (exec != null) {
            exec.shutdownNow();
        }
    }
}
