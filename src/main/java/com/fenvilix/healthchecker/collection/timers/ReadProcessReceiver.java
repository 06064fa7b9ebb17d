/*
 * Hands each trigger to ProcessInfoService, which samples process memory on its own worker thread
 * instead of in the receiver.
 */
package com.fenvilix.healthchecker.collection.timers;

import android.content.Intent;

import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.collection.services.ProcessInfoService;

public class ReadProcessReceiver extends TriggerReceiver {
    protected void onTrigger() {
        Intent processInfoIntent = new Intent(context, ProcessInfoService.class);
        context.getApplicationContext().startService(processInfoIntent);
    }
}
