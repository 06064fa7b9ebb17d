/*
 * Inherits all of CloudSyncReceiver's behaviour unchanged as a separate receiver type.
 */
package com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.receivers;

public class ImageVideoSyncReceiver extends CloudSyncReceiver {
}
