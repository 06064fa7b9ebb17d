package com.fenvilix.core.datatransfer.lib.transfer.cloud.jobs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudSyncService;

@TargetApi(21)
public class CloudSyncJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        CloudSyncService.startAllSync(getApplicationContext());
        // false tells the scheduler the work is finished here; the sync runs in the started
        // services, not in this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means the job is not rescheduled when stopped early.
        return false;
    }
}
