/*
 * Confirms with the user before stopping a transfer, using a dialog that cannot be dismissed by
 * back or an outside tap. Yes reports the cancellation to analytics, marks the shared Session as
 * cancelled, closes it, and then closes the host PlayerActivity. No only dismisses the dialog, and
 * the transfer goes on.
 */
package com.fenvilix.core.datatransfer.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.events.ICloseEvent;

public class CancelDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Retain the fragment instance across configuration changes.
		setRetainInstance(true);
		// Only the two buttons can close the dialog, so the user must make an explicit choice.
		setCancelable(false);

		AlertDialog.Builder alertDialogBuilder;
		// On Lollipop and later the Material light alert theme is applied, and older devices get
		// the builder's default theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alertDialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(getActivity());
		}
		alertDialogBuilder.setTitle(getString(R.string.ctx__stop_transfer_title)).setCancelable(false)
				.setMessage(getString(R.string.ctx__stop_transfer_body)).setPositiveButton(getString(R.string.common__yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The host activity must be a PlayerActivity, because this cast throws for
						// any other host.
						final PlayerActivity activity = (PlayerActivity) getActivity();

						AnalyticsTracker.sendAnalyticsEvent(activity, AnalyticsTracker.EventAction.TRANSFER_CANCELLED, "Transfer cancelled");

						// The Session comes from the Ioc container, so this is the same instance
						// the rest of the transfer code uses.
						Session session = Ioc.getInstance().get(Session.class);

						session.setState(Session.State.Cancelled);
						session.close(activity);

						dialog.dismiss();
						// A registered ICloseEvent handler takes over closing the player, and
						// without one the activity finishes itself.
						if (activity.getEvents().hasEvent(ICloseEvent.class)) {
							activity.getEvents().raiseEvent(ICloseEvent.class, activity);
						} else {
							activity.finish(true);
						}
					}
				}).setNegativeButton(getString(R.string.common__no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		return alertDialogBuilder.create();
	}
}
