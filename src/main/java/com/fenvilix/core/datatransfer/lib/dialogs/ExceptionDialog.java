/*
 * Reports an exception to analytics and the log, then shows a non-cancelable alert whose title and
 * message depend on the exception's type. exceptionActivity lets callers without an activity start
 * ExceptionActivity in a new task, with the exception serialized in the intent extras. That
 * activity then calls show on itself, or finishes at once if no exception was passed. show puts
 * the exception in a fragment's arguments, and ExceptionDialogFragment maps it to strings when it
 * builds the dialog. OK then closes the host activity.
 */
package com.fenvilix.core.datatransfer.lib.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.exceptions.ConnectionException;
import com.fenvilix.core.datatransfer.lib.exceptions.InvalidConnectionException;
import com.fenvilix.core.datatransfer.lib.exceptions.IsPublicAddressException;
import com.fenvilix.core.datatransfer.lib.exceptions.NoWifiException;
import com.fenvilix.core.datatransfer.lib.exceptions.VersionException;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.events.ICloseEvent;

import java.io.IOException;

public class ExceptionDialog {
    public static class ExceptionActivity extends AppCompatActivity {

        /**
         * The same key is used to write the extra in exceptionActivity and to read it in onCreate.
         */
        public static String EXCEPTION = "EXCEPTION";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without the extra there is nothing to show, so the activity closes itself instead of
            // staying blank.
            if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(EXCEPTION)) {
                Exception exception = (Exception) getIntent().getExtras().get(EXCEPTION);
                ExceptionDialog dialog = new ExceptionDialog();
                dialog.show(this, exception);
            } else {
                finish();
            }
        }
    }

    /**
     * The log tag is the runtime class name of the instance.
     */
    private final String DIALOG_TAG = getClass().getName();

    public static void exceptionActivity(Context context, Exception e) {
        Intent intent = new Intent(context, ExceptionActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a context
        // that is not an activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Exception is Serializable, so it travels in the intent through the Serializable overload
        // of putExtra.
        intent.putExtra(ExceptionActivity.EXCEPTION, e);
        context.startActivity(intent);
    }

    public void show(AppCompatActivity activity, Exception e){

        final Context context = activity.getApplicationContext();
        CtxSettingsAdapter settingsAdapter = new CtxSettingsAdapter(context);
        // The report is sent and logged before the finishing check, so an exception is still
        // recorded when no dialog can be shown.
        AnalyticsTracker.sendException(context, "ExceptionDialog", settingsAdapter.getCtxIdentifier(), e);

        Log.e(DIALOG_TAG, e.toString());
        if (activity == null || activity.isFinishing()){
            return;
        }
        ExceptionDialogFragment dialogFragment = new ExceptionDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(ExceptionDialogFragment.EXCEPTION_KEY, e);
        dialogFragment.setArguments(args);


        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.add(dialogFragment, "exceptionDialog");
        // commitAllowingStateLoss lets the add proceed after the activity has saved its state,
        // where commit would throw; the dialog may then be missing after a restore.
        ft.commitAllowingStateLoss();
    }

    public static class ExceptionDialogFragment extends DialogFragment {


        private static String EXCEPTION_KEY = "EXCEPTION";

        /**
         * The framework needs a public no-argument constructor to recreate the fragment, and the
         * exception comes back from the arguments Bundle.
         */
        public ExceptionDialogFragment() {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Exception ex = (Exception) getArguments().get(EXCEPTION_KEY);
            String title = null;
            String message = null;

            // Retain the fragment instance across configuration changes.
            setRetainInstance(true);
            setCancelable(false);

            // Branches are tested top to bottom and the first matching type wins, so a class
            // matching several checks gets the earliest branch's text.
            if (ex instanceof NoWifiException) {
                title = getActivity().getResources().getString(R.string.ctx__dt_turn_on_wifi_title);
                message = getActivity().getResources().getString(R.string.ctx__dt_turn_on_wifi_msg);
            } else if (ex instanceof InvalidConnectionException) {
                title = getActivity().getResources().getString(R.string.ctx__dt_invalid_network_title);
                message = getActivity().getResources().getString(R.string.ctx__dt_dialog_failtoconnect_msg);
            } else if (ex instanceof IsPublicAddressException) {
                title = getActivity().getResources().getString(R.string.ctx__dt_invalid_network_title);
                message = getActivity().getResources().getString(R.string.ctx__dt_invalid_network_msg);
            } else if (ex instanceof VersionException) {
                title = getActivity().getResources().getString(R.string.ctx__dt_version_error_title);
                // Version errors show the exception's own message instead of a fixed string.
                message = ex.getMessage();
            } else if (ex instanceof ConnectionException) {
                title = getActivity().getResources().getString(R.string.ctx__dt_connection_error_title);
                message = getActivity().getResources().getString(R.string.ctx__dt_connection_error_msg);
            } else if (ex instanceof IOException) {
                title = getActivity().getResources().getString(R.string.ctx__dt_connection_error_title);
                message = getActivity().getResources().getString(R.string.ctx__dt_connection_error_msg);
            } else {
                // Any other exception gets a generic message and no title.
                message = getActivity().getResources().getString(R.string.ctx__dt_error_occurred);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).setMessage(message);
            alertDialogBuilder.setCancelable(false).setPositiveButton(getActivity().getResources().getString(R.string.common__ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Hosts that are not a PlayerActivity, ExceptionActivity among them, are
                    // simply finished.
                    if (!(getActivity() instanceof PlayerActivity)) {
                        getActivity().finish();
                        return;
                    }

                    final PlayerActivity activity = (PlayerActivity) getActivity();

                    if (activity.getEvents().hasEvent(ICloseEvent.class)) {
                        activity.getEvents().raiseEvent(ICloseEvent.class, activity);
                    } else {
                        activity.finish(true);
                    }

                }
            });

            // The title is set only when a branch above chose one.
            if(title != null) {
                alertDialogBuilder.setTitle(title);
            }

            // create alert dialog
            return alertDialogBuilder.create();

        }
    }
}
