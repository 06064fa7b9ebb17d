/*
 * Takes a snapshot of running services and their memory use and saves it as one ProcessReading
 * row. ReadProcessReceiver starts it, and each intent is handled on the IntentService worker
 * thread, so the reading runs off the main thread and each intent inserts at most one row.
 */
package com.fenvilix.healthchecker.collection.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;

import com.fenvilix.healthchecker.database.dao.ProcessDao;
import com.fenvilix.healthchecker.database.model.ProcessReading;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessInfoService extends IntentService {

    public ProcessInfoService() {
        super("hc.ProcessInfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ProcessReading pr = new ProcessReading();
        pr.timeStamp = new Date();

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for up to 10000 services. processCount below is the size of this list, so two
        // services in one process count twice there.
        List<ActivityManager.RunningServiceInfo> processInfo = activityManager.getRunningServices(10000);
        if (processInfo != null) {
            pr.processCount = processInfo.size();

            Set<Integer> seenPids = new HashSet<>();
            for (ActivityManager.RunningServiceInfo app : processInfo) {
                // Set.add returns false for a pid already seen, so each process's memory is read
                // once even when it hosts several services.
                if (!seenPids.add(app.pid)) {
                    continue;
                }
                // Only one pid is passed, so the result holds a single entry at index 0.
                Debug.MemoryInfo[] meminfoArray = activityManager.getProcessMemoryInfo(new int[]{app.pid});
                // memory starts null, so the first service sets it and services in other processes add to it.
                // getTotalPss is in kB, so services at 1200 and 800 give 2000.
                if (pr.memory == null) {
                    pr.memory = (long) meminfoArray[0].getTotalPss();
                } else {
                    pr.memory += meminfoArray[0].getTotalPss();
                }
            }
            // A row is saved only when the list is non-null. An empty list still stores a row,
            // with processCount 0 and memory left null.
            ProcessDao processDao = new ProcessDao(getApplicationContext());
            processDao.insert(pr);
        }
    }
}
