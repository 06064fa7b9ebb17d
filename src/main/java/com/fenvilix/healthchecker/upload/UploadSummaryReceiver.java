/*
 * On any broadcast, runs the usage summary, device info and app install uploads in that order with
 * the given context; the intent itself is not read.
 */
package com.fenvilix.healthchecker.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.healthchecker.upload.retrofit.DeviceInfoWS;
import com.fenvilix.healthchecker.upload.retrofit.UploadAppInstallWS;
import com.fenvilix.healthchecker.upload.retrofit.UsageSummaryWS;

public class UploadSummaryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        UsageSummaryWS.upload(context);
        DeviceInfoWS.upload(context);
        UploadAppInstallWS.upload(context);
    }
}
