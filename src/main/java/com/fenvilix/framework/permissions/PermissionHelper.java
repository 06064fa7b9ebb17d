/*
 * Static helpers for Android runtime permissions and a few related device checks.
 * getRequestPermissions finds a feature by its item name through FeatureCollection. It then
 * filters the feature's declared UserPermission values against caller overrides and the current
 * grant state, and the hasRequiredPermissions overloads only test whether that result is empty.
 * The request, settings and snackbar helpers act on such arrays. A snackbar's action either asks
 * the system for the listed permissions or opens the app's settings page, and that page reports
 * back under LAUNCH_PERMISSION_REQUEST_CODE when launched for result.
 */
package com.fenvilix.framework.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.IFeature;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Request code that launchPermissionsForResult passes to startActivityForResult, so
     * onActivityResult can recognise the return from the settings page.
     */
    public static final int LAUNCH_PERMISSION_REQUEST_CODE = 43434;

    /**
     * Same as the three-argument overload with no overrides, so every permission the feature
     * declares but lacks is returned.
     */
    public static UserPermission[] getRequestPermissions(Context context, String item) {
        return getRequestPermissions(context, item, null);
    }

    /**
     * Get the un-granted permissions that are in the specified Part or Service.
     * Return the permissions that *we* require to pass back to android to ask for.
     * Permissions in permissionOverrides are skipped, so we don't ask for them again.
     */
    public static UserPermission[] getRequestPermissions(Context context, String item, UserPermission[] permissionOverrides) {

        List<UserPermission> permissionsToRequest = new ArrayList<UserPermission>();
        // An unknown item gives a null feature and therefore an empty array, which
        // hasRequiredPermissions reads as having everything it needs.
        IFeature feature = FeatureCollection.getInstance(context).getFeature(item);

        // The permissions to avoid.
        UserPermission[] avoidPermissions = permissionOverrides == null ? new UserPermission[0] : permissionOverrides;

        if(feature != null) {
            // Compare the UserPermission[] with the permissions currently granted for the app.
            for (UserPermission requiredPermission : feature.getUserPermissions()) {

                boolean skip = false;
                // A linear scan with equals against the overrides. Example: a feature declares two
                // permissions, one listed in the overrides and the other not granted; only the
                // second is returned. If that second one were granted, the result would be empty.
                for(UserPermission avoid : avoidPermissions) {
                    if(requiredPermission.equals(avoid)) {
                        skip = true;
                        break;
                    }
                }

                if(!skip) {
                    if (!hasPermission(context, requiredPermission)) {
                        permissionsToRequest.add(requiredPermission);
                    }
                }
            }
        }

        // Convert to array.
        UserPermission[] permissions = new UserPermission[permissionsToRequest.size()];
        // toArray fills the presized array directly, so the result length equals the number of
        // permissions collected.
        return permissionsToRequest.toArray(permissions);
    }

    /**
     * Determines if the Part or Service have the required permissions configured.
     */
    public static boolean hasRequiredPermissions(Context context, String item) {
        // Build a list of permissions we need to request that we don't already have.
        return getRequestPermissions(context, item).length == 0;
    }

    /**
     * True when nothing is left to request after skipping the overrides and the permissions
     * already granted.
     */
    public static boolean hasRequiredPermissions(Context context, String item, UserPermission[] permissionOverrides) {
        return getRequestPermissions(context, item, permissionOverrides).length == 0;
    }


    /**
     * Determines if we have a specific permission
     */
    public static boolean hasPermission(Context context, UserPermission requiredPermission) {
        // Compares the permission's manifest string through ContextCompat against
        // PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, requiredPermission.getManifestPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Launch request permissions if we need one.
     */
    public static void requestPermissions(Activity activity, UserPermission[] permissions) {
        // Converts to manifest strings and requests them with request code 0, so the results
        // arrive in onRequestPermissionsResult with requestCode 0.
        List<String> permissionRequests = new ArrayList<String>();
        for (UserPermission p : permissions) {
            permissionRequests.add(p.getManifestPermission());
        }

        ActivityCompat.requestPermissions(
            activity,
            permissionRequests.toArray(new String[permissionRequests.size()]),
            0
        );
    }

    /**
     * Launch request permissions if we need one.
     */
    public static void requestPermissions(Activity activity, UserPermission[] permissions, int requestCode) {

        // Same conversion as the two-argument overload, but with the caller's request code, so
        // callers can tell their result apart.
        List<String> permissionRequests = new ArrayList<String>();
        for (UserPermission p : permissions) {
            permissionRequests.add(p.getManifestPermission());
        }

        ActivityCompat.requestPermissions(
            activity,
            permissionRequests.toArray(new String[permissionRequests.size()]),
            requestCode
        );
    }

    /**
     * Launches the permissions so the user can switch app perms on a global scale.
     */
    public static void launchPermissions(Context context) {
        // Opens the system details screen for this app's own package through a package URI.
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the
        // recents list.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static void launchPermissionsForResult(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The result comes back to the activity under LAUNCH_PERMISSION_REQUEST_CODE.
        activity.startActivityForResult(intent, LAUNCH_PERMISSION_REQUEST_CODE);
    }

    /**
     * Creates a snackbar with explanation text for a list of permission requests.
     */
    public static Snackbar permissionSnackBar(Activity activity, String text, UserPermission[] permissions) {
        // Anchored to the activity's android.R.id.content view with an indefinite duration, so it
        // stays until dismissed. If the provider returns null, no action is attached and null is
        // returned.
        Snackbar snackbar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
        if (snackbar != null) {
            snackbar.setAction(activity.getString(R.string.common__ok_upper), new RequestPermissionsClickListener(activity, snackbar, permissions)).show();
        }
        return snackbar;
    }

    /**
     * Creates a snackbar that explains the user has always denied a specific permission.
     * The user must open settings to switch on the setting.
     */
    public static Snackbar permissionAlwaysDeniedSnackbar(Activity activity, UserPermission permission) {

        Snackbar sb = null;
        // shouldShowRequestPermissionRationale returns false when the user chose not to be asked
        // again (and also before any request). Only then is the settings snackbar built; otherwise
        // this method returns null.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getManifestPermission())) {
            // Inserts the permission's toString text into the always-denied message resource.
            String text = String.format(activity.getString(R.string.common__permission_always_denied), permission.toString());
            sb = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_INDEFINITE);
            sb.setAction(activity.getString(R.string.common__ok_upper), new OpenSettingsClickListener(activity, sb)).show();
        }

        return sb;
    }

    public static boolean kitKatAndBeyond() {
        // KITKAT is API level 19.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    public static boolean isDefaultSmsApp(Context context) {
        boolean isDefault = false;
        // Telephony.Sms.getDefaultSmsPackage exists only from KitKat, so older devices always
        // report false. The null check covers devices that have no default SMS app.
        if(kitKatAndBeyond()) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            isDefault = defaultSmsPackageName != null && defaultSmsPackageName.equals(context.getPackageName());
        }
        return isDefault;
    }

    public static boolean hasTelephony(Context context) {
        // True when the device declares telephony hardware.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isWifiAvailable(Context context) {
        boolean connected = false;

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // True only when the active network exists and is Wi-Fi. With no active network (ni is
            // null), or with another network type active, the result is false.
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if(ni != null) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    connected = true;
                }
            }

        return connected;
    }


    /**
     * Action for permissionSnackBar: a tap requests the stored permissions through the
     * two-argument overload, so with request code 0.
     */
    private static class RequestPermissionsClickListener implements View.OnClickListener {

        final Activity activity;
        final Snackbar snackbar;
        final UserPermission[] permissions;

        public RequestPermissionsClickListener(Activity activity, Snackbar snackbar, UserPermission[] permissions) {
            this.activity = activity;
            this.snackbar = snackbar;
            this.permissions = permissions;
        }

        @Override
        public void onClick(View v) {
            requestPermissions(activity, permissions);
        }
    }

    /**
     * Action for permissionAlwaysDeniedSnackbar: a tap opens the app settings page for result
     * under LAUNCH_PERMISSION_REQUEST_CODE.
     */
    private static class OpenSettingsClickListener implements View.OnClickListener {

        final Activity activity;
        final Snackbar snackbar;

        public OpenSettingsClickListener(Activity activity, Snackbar snackbar) {
            this.activity = activity;
            this.snackbar = snackbar;
        }

        @Override
        public void onClick(View v) {
            launchPermissionsForResult(activity);
        }
    }


}
