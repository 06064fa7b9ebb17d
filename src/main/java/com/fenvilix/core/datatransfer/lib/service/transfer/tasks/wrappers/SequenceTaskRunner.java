/*
 * Wraps a SequenceTask so it can run on a thread. It renames the thread, runs the task, logs
 * completion and handles failures. A CtxEventException counts as a stop and becomes an error
 * event, unless the stop came from an interruption. Any other exception is logged and sent to
 * analytics.
 */
package com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;
import com.fenvilix.core.datatransfer.lib.ui.events.Payload;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.util.Date;

public class SequenceTaskRunner implements Runnable {
    SequenceTask task;

    public SequenceTaskRunner(SequenceTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Fetched before the try block so both catch blocks can pass it on.
        Context context = (Context) Ioc.getInstance().get(TransferContext.class);

        try {
            // For example "SimpleName-<epoch millis>"; pool threads are reused, so the name shows
            // the latest task the thread ran.
            String taskName = task.getClass().getSimpleName() + "-"  + new Date().getTime();

            Thread.currentThread().setName(taskName);

            task.run();

            Log.d("SequenceTask", "Completed: "  + task.getClass().getName());
        } catch (CtxEventException ex) {
            Log.d("SequenceTask", "stopped: "  + task.getClass().getName());

            // An interrupted thread, or an interruption wrapped as the cause, counts as a quiet
            // stop with no error event.
            if (!Thread.currentThread().isInterrupted() && !(ex.getCause() instanceof InterruptedException)) {
                Payload.raiseEvent(context, Payload.Command.Error, ex.getCause());
            }

        } catch (Exception ex) {
            // Falls back to the exception's class name when the message is null or empty.
            Log.d(task.getClass().getSimpleName(), TextUtils.isEmpty(ex.getMessage()) ? ex.getClass().getSimpleName() : ex.getMessage());
            AnalyticsTracker.sendException(context, "", "", ex);
        }
    }
}
