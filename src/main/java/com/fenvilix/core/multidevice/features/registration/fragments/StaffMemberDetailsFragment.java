/*
 * Collects a staff ID and an invoice number. Sign in saves both to RegSettings and advances the
 * player only when the staff ID is non-empty. The invoice number is optional and is saved even
 * when empty. Wiring the view also toggles the soft keyboard.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

/**
 * Staff member details Fragment
 * Staff member must enter their ID
 */
public class StaffMemberDetailsFragment extends PlayerBaseFragment implements IPlayFragment {

    View view;
    TextView staffIDField, invoiceNoField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance across configuration changes, while the view is rebuilt in
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.staff_details_screen, container, false);
        wireView();
        return view;
    }

    private void wireView() {

        staffIDField = (TextView) view.findViewById(R.id.staff_id_field);
        invoiceNoField = (TextView) view.findViewById(R.id.invoice_no_field);

        Button signInButton = (Button) view.findViewById(R.id.sign_in_button);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the staff ID decides completion; an empty invoice number is stored as an
                // empty string.
                if (checkCompletion()) {

                    // The keyboard is hidden before advancing so it does not stay open over the
                    // next step.
                    dismissKeyboard();

                    RegSettings regSettings = RegSettings.get(context);
                    regSettings.setStaffId(staffIDField.getText().toString());
                    regSettings.setInvoiceNo(invoiceNoField.getText().toString());

                    getPlayer().goNext();

                } else {
                    Toast.makeText(view.getContext(), getString(com.fenvilix.R.string.registration__must_fill_staff_details), Toast.LENGTH_LONG).show();
                }
            }
        });

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard's visibility each time the view is wired, which shows it if it was
        // hidden.
        imm.toggleSoftInput(0, 0);
    }

    private boolean checkCompletion() {

        // Returns false when the staff ID field is missing from the layout, so sign-in is blocked.
        if (staffIDField != null && staffIDField.getText().length() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Hides the soft keyboard for the staff ID and invoice number fields.
     */
    private void dismissKeyboard() {
        // Hides the keyboard using the window token of each field, so it closes whichever of the
        // two fields has focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(staffIDField.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(invoiceNoField.getWindowToken(), 0);
    }

}
