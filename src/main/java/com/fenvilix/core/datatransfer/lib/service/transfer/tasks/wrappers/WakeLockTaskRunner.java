/*
 * Runs a task like SequenceTaskRunner, but under a partial wake lock so the CPU keeps running with
 * the screen off. The lock is acquired with no timeout, so the finally block is the only place it
 * is released.
 */
package com.fenvilix.core.datatransfer.lib.service.transfer.tasks.wrappers;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.service.transfer.tasks.SequenceTask;

public class WakeLockTaskRunner extends SequenceTaskRunner {
    private PowerManager.WakeLock wakeLock;

    public WakeLockTaskRunner(SequenceTask task) {
        super(task);
    }

    @Override
    public void run() {
        try {
            Log.d("WAKE_LOCK", "Start");

            Context context = (Context) Ioc.getInstance().get(TransferContext.class);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // Each runner creates its own lock, so tasks on different pool threads do not share
            // one.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKE_LOCK");
            wakeLock.acquire();

            super.run();

        } catch (Exception ex) {
            // super.run catches Exceptions itself, so this mainly sees failures while getting the
            // context or acquiring the lock.
            Log.d(task.getClass().getSimpleName(), "Error:  " + ex.getMessage());
        } finally {
            if (wakeLock != null) {
                Log.d("WAKE_LOCK", "Finish");

                // Releasing a lock that is not held throws, for example when acquire itself
                // failed.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }
}
