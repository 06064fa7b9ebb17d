package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenvilix.healthchecker.upload.dto.AppInstallList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Builds the installed-app records that are uploaded.
 */
public class AppUtils {

    public List<PackageInfo> getInstalledApps(Context context) {
        return context.getPackageManager().getInstalledPackages(0);
    }

    public List<AppInstallList.AppInstall> createAppInstallList(Context context, List<PackageInfo> packages) {
        List<AppInstallList.AppInstall> apps = new ArrayList<>();
        for (PackageInfo info : packages) {
            apps.add(toAppInstall(context.getPackageManager(), info));
        }
        return apps;
    }

    /**
     * Empty when the package is not installed.
     */
    public List<AppInstallList.AppInstall> getSingleInstall(Context context, String packageName) {
        List<AppInstallList.AppInstall> apps = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            apps.add(toAppInstall(context.getPackageManager(), info));
        } catch (PackageManager.NameNotFoundException e) {
            // removed again before the broadcast was handled
        }
        return apps;
    }

    private AppInstallList.AppInstall toAppInstall(PackageManager packageManager, PackageInfo info) {
        AppInstallList.AppInstall app = new AppInstallList.AppInstall();
        app.packageName = info.packageName;
        app.versionName = info.versionName;
        app.versionCode = info.versionCode;
        app.installDate = new Date(info.firstInstallTime);
        app.updateDate = new Date(info.lastUpdateTime);
        if (info.applicationInfo != null) {
            app.appName = String.valueOf(packageManager.getApplicationLabel(info.applicationInfo));
            app.systemApp = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
        return app;
    }
}
