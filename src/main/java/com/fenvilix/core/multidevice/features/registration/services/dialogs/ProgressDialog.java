/*
 * Blocking progress spinner shown as a dialog fragment under one fixed tag. add commits a new
 * instance, remove finds it by that tag and dismisses it, and the dialog's text comes from its
 * arguments or else from a default please-wait string.
 */
package com.fenvilix.core.multidevice.features.registration.services.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.fenvilix.healthchecker.R;

public class ProgressDialog extends DialogFragment {
  public static void add(FragmentManager fragmentManager) {
    add(fragmentManager, "");
  }

  public static void add(FragmentManager fragmentManager, String dialogText) {
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    DialogFragment instance = ProgressDialog.newDialogInstance(dialogText);
    fragmentTransaction.add(instance, "PROGRESSDIALOG");
    // Committing with state loss allowed lets progress be shown even after the activity has saved
    // its state, where a plain commit would throw.
    fragmentTransaction.commitAllowingStateLoss();
  }

  public static void remove(FragmentManager fragmentManager) {
    ProgressDialog progressDialog;
    // Looks the dialog up by the same tag add used; when none is found, nothing happens.
    if ((progressDialog = (ProgressDialog)fragmentManager.findFragmentByTag("PROGRESSDIALOG")) != null) {
      progressDialog.dismiss();
    }
  }

  private static ProgressDialog newDialogInstance(String dialogText) {
    ProgressDialog progressDialog = new ProgressDialog();
    // Empty or null text leaves the arguments unset, so onCreateDialog falls back to the default
    // string.
    if (!TextUtils.isEmpty(dialogText)) {
      Bundle bundle = new Bundle();
      bundle.putString("dialogText", dialogText);
      progressDialog.setArguments(bundle);
    }

    return progressDialog;
  }

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String dialogText = null;
    // Retained so the fragment instance survives configuration changes instead of being recreated.
    this.setRetainInstance(true);
    if (this.getArguments() != null && this.getArguments().containsKey("dialogText")) {
      dialogText = this.getArguments().getString("dialogText");
    } else {
      dialogText = this.getString(R.string.common__please_wait);
    }

    // Builds an indeterminate platform progress dialog with an empty title.
    return android.app.ProgressDialog.show(this.getActivity(), "", dialogText, true);
  }

  public void onDestroyView() {
    Dialog dialog = this.getDialog();
    if (dialog != null && this.getRetainInstance()) {
      // Clearing the dismiss message keeps the retained fragment's dialog from being dismissed
      // when its view is torn down during a configuration change.
      dialog.setDismissMessage((Message)null);
    }

    super.onDestroyView();
  }
}
