/*
 * Decides whether the app is a debuggable build or a hockey build, the latter judged from the text
 * of the package's PackageInfo.
 */
package com.fenvilix.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class HockeyAppUtils {
	public static boolean isHockeyOrDebugBuild(Context context) {
		return isHockey(context) || isDebug(context);
	}

	public static boolean isDebug(Context context) {
	    // This is true when the manifest's debuggable flag is set on the installed app.
	    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isHockey(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

			// Only the last dot-separated piece is checked, so a string whose last piece is
			// "hockey}" matches.
			String [] tokens = info.toString().split("\\.");
			
			String suffix = tokens[tokens.length - 1];
			versionName = suffix;
			if (versionName.contains("hockey")) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException error) {
			error.printStackTrace();
		}
		
		return false;
	}
}
