/*
 * Runs sequence tasks that arrive as class objects in messages on the service's looper. Each
 * message is turned into a new task instance and then routed one of three ways. A close task takes
 * the current thread pool away from the handler, shuts it down and then runs itself on a separate
 * thread. A wake-lock task and any other task run on a shared pool of 10 threads, which is created
 * lazily. The executor field is read and written only in handleMessage, so only the looper thread
 * touches it.
 */
package com.fenvilix.core.datatransfer.lib.service.transfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.ISequenceCloseTask;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.ISequenceWakeLockTask;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers.SequenceTaskRunner;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers.WakeLockTaskRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransferHandler extends Handler {
    final Context context;

    public TransferHandler(Looper looper, Context context) {
        super(looper);
        this.context = context;
    }

    private ExecutorService executor;

    @Override
    public void handleMessage(final Message msg) {
        // The object is the Class placed in the start intent by TransferService.startTask, not a
        // task instance.
        final Class obj = (Class<SequenceTask>)msg.obj;

        try {
            Log.d("SequenceTask", "Started: "  + obj.getName());

            // newInstance needs an accessible no-argument constructor; if it fails, the catch
            // below logs the error and the message is dropped.
            final SequenceTask task = (SequenceTask)obj.newInstance();

            if (task instanceof ISequenceCloseTask) {
                // The pool is detached before the thread starts, so the next ordinary task builds
                // a fresh pool. If no pool exists yet, shutdown receives null.
                final ExecutorService closing = executor;
                executor = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ((ISequenceCloseTask)task).shutdown(closing);

                        // Runs only after shutdown returns, and off the looper so later messages
                        // are not blocked while the old pool drains.
                        new SequenceTaskRunner(task).run();
                    }
                }).start();
            } else {

                // Null covers the first task and any task after a close; isShutdown covers a pool
                // shut down from elsewhere.
                if (executor == null || executor.isShutdown()) {
                    executor = Executors.newFixedThreadPool(10);
                }

                // The marker interface alone decides whether the task runs under a partial wake
                // lock.
                if (task instanceof ISequenceWakeLockTask) {
                    executor.execute(new WakeLockTaskRunner(task));
                } else {
                    executor.execute(new SequenceTaskRunner(task));
                }
            }
        } catch (Exception ex) {
            Log.d(TransferHandler.class.getSimpleName(), ex.toString());
        }
    }
}
