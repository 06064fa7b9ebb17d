/*
 * Shows modal alert dialogs with a single OK button. alertDialog only informs the user.
 * subscriptionFailureAlert gives OK a handler that, depending on whether a tag code is stored in
 * the hub settings, either calls DeviceController.go or raises two DeviceController events in
 * sequence.
 */
package com.fenvilix.core.multidevice.common.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;

public class Alerts {

    /**
     * Does nothing when activity is null. A null title is shown as an empty title. The dialog
     * cannot be dismissed by back or an outside touch, only by OK, whose null listener just closes
     * it.
     */
    public static void alertDialog(Activity activity, String title, String message) {
        if (activity != null) {
            AlertDialog alert = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                    .setTitle(title == null ? "" : title)
                    .setMessage(message).setCancelable(false)
                    .setPositiveButton(activity.getText(R.string.common__ok), null).create();
            alert.show();
        }
    }

    public static void subscriptionFailureAlert(final PlayerActivity playerActivity, String message) {
        if (playerActivity != null) {
            // The click handler uses this captured application context, not the activity, for the
            // settings lookup and the controller calls.
            final Context context = playerActivity.getApplicationContext();
            AlertDialog alert = new AlertDialog.Builder(playerActivity, R.style.AppCompatAlertDialogStyle)
                    .setMessage(message).setCancelable(false)
                    .setPositiveButton(playerActivity.getText(R.string.common__ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // A null or empty tag code sends DeviceController.go an empty string.
                            // Otherwise the progress event is raised first, and the device created
                            // event is raised on the result of that call.
                            if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
                                DeviceController.go(context, "");
                            } else {
                                DeviceController.events(context).raiseEvent(IProgressEvent.class).raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
                            }
                        }
                    }).create();
            alert.show();
        }
    }
}
