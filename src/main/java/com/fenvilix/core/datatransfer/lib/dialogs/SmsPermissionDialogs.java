/*
 * Manages switching the default SMS app around a restore on KitKat and later.
 * showChangeSmsAppDialog stores the current default SMS package in private shared preferences and
 * asks the user to make this app the default. If a callback is given, it also offers to continue
 * without SMS. Later, checkChangeSMSBack runs when this app is still the default and, after a
 * delay, opens SmsPermissionActivity. That activity creates a fresh instance, and its
 * showChangeSmsBackDialog reads the stored package back, so the two steps share preferences rather
 * than fields.
 */
package com.fenvilix.core.datatransfer.lib.dialogs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.framework.permissions.PermissionHelper;

import java.lang.ref.WeakReference;

public class SmsPermissionDialogs {

    /**
     * The request code is passed to startActivityForResult so the result of the change-default
     * screen can be recognised.
     */
    public static final int SMS_PERMISSION_REQUEST_ID = 0;
    /**
     * This names the preferences file, and the package is stored under the key "package".
     */
    private final String USER_DEFAULT_MESSAGING_APP = "USER_DEFAULT_MESSAGING_APP";

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private String userDefaultMessagingApp;


    public void showChangeSmsAppDialog(final Activity activity, final IRestore callback) {

        // Before KitKat there is no default SMS app to change, so just run the restore.
        if(!PermissionHelper.kitKatAndBeyond()){
            if (callback != null) {
                callback.runRestore();
            }
            return;
        }

        // The weak references keep the dialog's listeners from holding the activity and callback
        // alive, so a click after they are collected does nothing.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final WeakReference<IRestore> callbackRef = new WeakReference<>(callback);
        final Context context = activity.getApplicationContext();

        //Get user default messaging app and store it
        userDefaultMessagingApp = Settings.Secure.getString(activity.getContentResolver(),
                "sms_default_application");


        //save user default setting to prefs
        prefsEditor = context.getSharedPreferences(USER_DEFAULT_MESSAGING_APP,
                Context.MODE_PRIVATE).edit();
        prefsEditor.putString("package", userDefaultMessagingApp);
        // commit writes synchronously, so the value is on disk before the dialog appears.
        prefsEditor.commit();

        //Ask the user to make this app the default SMS app, or continue without SMS.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(context.getString(R.string.common__dt_dialog_sms_provider_msg))
                .setPositiveButton(context.getString(R.string.ctx__dt_dialog_go_to_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Activity act = activityRef.get();
                        if (act != null) {
                            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
                            // a fragment asking gets the result itself (DeviceSelectorFragment.onActivityResult)
                            if (callbackRef.get() instanceof android.support.v4.app.Fragment) ((android.support.v4.app.Fragment) callbackRef.get()).startActivityForResult(intent, SMS_PERMISSION_REQUEST_ID);
                            else act.startActivityForResult(intent, SMS_PERMISSION_REQUEST_ID);
                        }
                    }
                });
        // With no callback there is no "continue without SMS" button; back or an outside tap still
        // dismisses the dialog, and nothing runs.
        if (callback != null) {
            alertDialogBuilder.setNegativeButton(context.getString(R.string.ctx__dt_dialog_no_sms), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            IRestore cb = callbackRef.get();
                            if(cb != null){
                                // Continuing without SMS runs the restore directly, and this app
                                // never becomes the default.
                                cb.runRestore();
                            }
                        }
                    });
        }

        alertDialogBuilder.create().show();
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void showChangeSmsBackDialog(final Activity activity) {

        // Ask the user to restore the default SMS app that was saved earlier.
        if(!PermissionHelper.kitKatAndBeyond()){
            return;
        }

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // The value is read from preferences rather than the field, because this runs on a new
        // instance created by SmsPermissionActivity.
        prefs = activity.getSharedPreferences(USER_DEFAULT_MESSAGING_APP, Context.MODE_PRIVATE);
        // If nothing was stored, getString returns its "" default and the wireless settings branch
        // below is taken.
        userDefaultMessagingApp = prefs.getString("package", "");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(activity.getString(R.string.ctx__change_sms_app_title))
                .setCancelable(false)
                .setMessage(activity.getString(R.string.ctx__revert_default_sms_app))
                .setPositiveButton(activity.getString(R.string.common__ok_upper), new DialogInterface.OnClickListener() {

                    @SuppressLint("InlinedApi")
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        Activity act = activityRef.get();
                        if(act != null) {
                            // With a stored package, the system is asked to make that package the
                            // default SMS app again.
                            if (!userDefaultMessagingApp.equals("")) {
                                Intent setDefaultSms = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                setDefaultSms.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, userDefaultMessagingApp);
                                act.startActivity(setDefaultSms);

                            } else {
                                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                act.startActivity(intent);

                            }

                            // The hosting activity reports RESULT_CANCELED with an empty intent
                            // and closes once the settings screen has been launched.
                            act.setResult(Activity.RESULT_CANCELED, new Intent());
                            act.finish();
                        }
                    }
                });

        alertDialogBuilder.create().show();
    }

    public void checkChangeSMSBack(final Context context) {

        // Only offer to revert when this app is currently the default SMS app.
        if ((!PermissionHelper.hasTelephony(context)) || (!PermissionHelper.kitKatAndBeyond()) || (!PermissionHelper.isDefaultSmsApp(context))) {
            return;
        }

        // The activity starts 2000 ms later on the main looper, and the context must still be
        // usable then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Show the revert dialog in its own activity.
                Intent changeDefaultSMSIntent = new Intent(context, SmsPermissionDialogs.SmsPermissionActivity.class);
                // A new task is needed because the context may not be an activity.
                changeDefaultSMSIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(changeDefaultSMSIntent);
            }
        },2000);


    }

    /**
     * This screen exists only to host the revert dialog, which finishes it when OK is pressed.
     */
    public static class SmsPermissionActivity extends AppCompatActivity {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            SmsPermissionDialogs dialogs = new SmsPermissionDialogs();
            dialogs.showChangeSmsBackDialog(this);
        }
    }
}
