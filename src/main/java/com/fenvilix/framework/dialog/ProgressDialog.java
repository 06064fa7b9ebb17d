/*
 * Shows an indeterminate "please wait" dialog as a fragment tagged PROGRESSDIALOG, with static
 * helpers that add and remove it through a FragmentManager.
 */
package com.fenvilix.framework.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fenvilix.R;

public class ProgressDialog extends DialogFragment {
    public static void add(FragmentManager fm) {
        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(new ProgressDialog(), "PROGRESSDIALOG");
        // Allowing state loss lets this commit after the activity has saved its state, where a
        // plain commit would throw.
        ft.commitAllowingStateLoss();
    }

    public static void remove(FragmentManager fm) {
        // Finds a single fragment by the tag and does nothing if none is attached.
        final ProgressDialog dialog = (ProgressDialog) fm.findFragmentByTag("PROGRESSDIALOG");
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        return android.app.ProgressDialog.show(getActivity(), "", getString(R.string.common__please_wait), true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // Clearing the dismiss message stops the dismissal in super.onDestroyView from
            // reporting back to the fragment, so the retained fragment survives a configuration
            // change.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
