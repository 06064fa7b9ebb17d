/*
 * Marker: TransferHandler runs implementing tasks inside WakeLockTaskRunner.
 */
package com.fenvilix.core.datatransfer.lib.service.transfer.tasks;

public interface ISequenceWakeLockTask extends SequenceTask {

}
