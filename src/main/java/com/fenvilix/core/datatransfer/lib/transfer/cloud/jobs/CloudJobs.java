package com.fenvilix.core.datatransfer.lib.transfer.cloud.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;

public class CloudJobs {

    public static void scheduleCloudSync(Context ctx){
        // Content URI triggers need API 24, so older devices get no job and nothing to cancel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler scheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // Same ID as in cancelCloudSync. Scheduling again replaces the pending job with this
            // ID.
            JobInfo.Builder builder = new JobInfo.Builder(42342341,new ComponentName(ctx,CloudSyncJobService.class));
            // The job runs when any of these providers reports a change: images, videos, contacts
            // or SMS.
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,1));
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,1));
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(ContactsContract.Contacts.CONTENT_URI,1));
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(Uri.parse("content://sms/"),1));

            scheduler.schedule(builder.build());

        }
    }

    public static void cancelCloudSync(Context ctx){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler scheduler = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(42342341);
        }
    }
}
