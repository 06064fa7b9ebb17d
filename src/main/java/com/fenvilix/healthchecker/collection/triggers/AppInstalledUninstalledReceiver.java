/*
 * Uploads each package install or removal by package name. Any other action is ignored.
 */
package com.fenvilix.healthchecker.collection.triggers;

import android.content.Intent;

import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.upload.retrofit.UploadAppInstallWS;
import com.fenvilix.healthchecker.upload.retrofit.UploadAppUninstallWS;

/**
 * This class is the receiver for when an app is installed and when an app is uninstalled.
 */
public class AppInstalledUninstalledReceiver extends TriggerReceiver {

    @Override
    protected void onTrigger() {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // For package broadcasts the data URI has the form package:name, so the
            // scheme-specific part is the bare name; package:com.example.app gives
            // com.example.app.
            String appName = intent.getData().getEncodedSchemeSpecificPart();
            UploadAppInstallWS.upload(context, appName);
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String appName = intent.getData().getEncodedSchemeSpecificPart();
            UploadAppUninstallWS.upload(context, appName);
        }
    }
}
