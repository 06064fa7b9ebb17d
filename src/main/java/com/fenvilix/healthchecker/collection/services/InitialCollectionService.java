package com.fenvilix.healthchecker.collection.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Process;

import com.fenvilix.healthchecker.device.DeviceInfoCollector;
import com.fenvilix.healthchecker.feature.DiagnosticsInitializer;

/**
 * Runs a one-off device data collection on a background thread, then triggers an upload.
 */
public class InitialCollectionService extends IntentService {

    public InitialCollectionService() {
        super("Diagnostics Service");
        // If the process dies before onHandleIntent returns, the system delivers the intent again,
        // so collection may run more than once.
        setIntentRedelivery(true);
    }

    /*
    Called by the IntentService to do the actual processing of the Intent. If this call returns the IntentService
    has finished and onDestroy() will be called. Since this IntentService has a Queue configuration this method can
    be called multiple times each in sequence.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Only the collection thread is lowered to background priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                collectData();
            }
        });
        thread.start();
        try {
            // Blocks until collection finishes, so the upload always sees the synced data. If
            // interrupted, the upload is skipped.
            thread.join();
            new DiagnosticsInitializer.UploadNowCmd().execute(this);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void collectData() {
        DeviceInfoCollector dataCollector = new DeviceInfoCollector(getApplicationContext());
        dataCollector.syncCallLog();
        dataCollector.syncDataUsage();
    }

}
