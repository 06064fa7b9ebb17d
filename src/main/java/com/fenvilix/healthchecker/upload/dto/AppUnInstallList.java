package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.healthchecker.upload.retrofit.UploadAppUninstallWS;

import java.util.Date;
import java.util.List;

/**
 * Removed apps queued for upload; only the list is sent.
 */
public class AppUnInstallList implements IData {
    public List<AppUnInstall> apps;

    @Override
    public String getWebService() {
        return UploadAppUninstallWS.class.getName();
    }

    public static class AppUnInstall {
        @SerializedName("PackageName")
        public String packageName;

        @SerializedName("UninstallDate")
        public Date uninstallDate;

        public AppUnInstall(String packageName, Date uninstallDate) {
            this.packageName = packageName;
            this.uninstallDate = uninstallDate;
        }
    }
}
