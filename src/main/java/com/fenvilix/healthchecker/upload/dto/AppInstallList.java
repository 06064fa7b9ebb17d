package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.healthchecker.upload.retrofit.UploadAppInstallWS;

import java.util.Date;
import java.util.List;

/**
 * Installed apps queued for upload; only the list is sent.
 */
public class AppInstallList implements IData {
    public List<AppInstall> apps;

    @Override
    public String getWebService() {
        return UploadAppInstallWS.class.getName();
    }

    public static class AppInstall {
        @SerializedName("PackageName")
        public String packageName;

        @SerializedName("AppName")
        public String appName;

        @SerializedName("VersionName")
        public String versionName;

        @SerializedName("VersionCode")
        public int versionCode;

        @SerializedName("InstallDate")
        public Date installDate;

        @SerializedName("UpdateDate")
        public Date updateDate;

        @SerializedName("SystemApp")
        public boolean systemApp;
    }
}
