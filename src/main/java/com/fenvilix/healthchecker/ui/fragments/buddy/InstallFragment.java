/*
 * Collects a phone number with an international prefix and asks a web service to send an install
 * message to it, reporting the outcome in a dialog. onCreateView inflates the layout and keeps the
 * root view and prefix field, but nothing is wired until selected(), which runs wire() on every
 * selection. wire() fills the country spinner, whose choice copies a dialling prefix into the
 * prefix field, and hooks the next and send buttons. sendMessage reports bad input by throwing
 * IllegalArgumentException with a localized message, which the send click handler shows in a
 * dialog.
 */
package com.fenvilix.healthchecker.ui.fragments.buddy;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvilix.framework.dialog.ProgressDialog;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.core.multidevice.features.registration.spinner.CountryDTO;
import com.fenvilix.healthchecker.upload.retrofit.InstallSmsWS;
import com.fenvilix.core.multidevice.features.registration.utils.CountryCodeUtils;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * InstallFragment
 * Lets the user send the install message to another phone
 */
public class InstallFragment extends PlayerBaseFragment {

    /**
     * Root of the inflated layout; every findViewById in wire, autoSelectPrefix and sendMessage
     * goes through it, so those must only run after onCreateView.
     */
    View view;
    EditText prefixEditTxt;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "LAYOUT" argument lets a caller swap the layout, falling back to getLayout();
        // getArguments() must not be null here.
        view = inflater.inflate(getArguments().getInt("LAYOUT", getLayout()), container, false);
        prefixEditTxt = (EditText) view.findViewById(R.id.prefix_edittxt);

        // change the body text
        TextView body = (TextView) view.findViewById(R.id.body);
        // Swaps the {APP_NAME} placeholder in the body text for the app's name.
        body.setText(context.getString(R.string.health_checker__buddy_install_body).replace("{APP_NAME}", context.getString(R.string.hub__app_name)));

        return view;
    }

    /**
     * The fragment layout
     *
     * @return the layout resource id
     */
    protected int getLayout() {
        return R.layout.buddy_fragment_install;
    }

    @Override
    public void selected() {
        super.selected();
        // Wiring repeats on each selection: click listeners are replaced rather than stacked, and
        // the spinner gets a fresh adapter and list each time.
        wire();
    }

    /**
     * General fragment wiring
     */
    protected void wire() {
        autoSelectPrefix();

        // setup the next button
        Button nextBtn = (Button) view.findViewById(R.id.next_button);
        // Both buttons are null-checked, so a layout passed through "LAYOUT" may leave either one
        // out.
        if (nextBtn != null) {
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPlayer().goNext();
                }
            });
        }


        // setup the send button
        View send = view.findViewById(R.id.send);
        if (send != null) {
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        sendMessage();
                    } catch (IllegalArgumentException ex) {
                        // An exception with an empty message is swallowed and nothing is shown.
                        if (!TextUtils.isEmpty(ex.getMessage())) {
                            showDialog(ex.getMessage());
                        }
                    }
                }
            });
        }
    }

    private void autoSelectPrefix() {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Without the telephony service or a prefix field, the spinner is left without an adapter.
        if (telephonyManager != null && prefixEditTxt != null) {

            final int SELECT = 0;
            final List<CountryDTO> list = CountryDTO.createCountryList(context.getResources().getStringArray(R.array.common__countries));
            // The "select" placeholder goes in at index 0 with an empty prefix, so picking it
            // never overwrites the prefix field.
            list.add(SELECT, new CountryDTO(context.getString(R.string.common__country_select), ""));

            // setup the spinner
            final Spinner countryCodeSpinner = (Spinner) view.findViewById(R.id.countrycode_spinner);
            final ArrayAdapter<CountryDTO> countryCodeAdapter = new ArrayAdapter<>(
                    context,
                    R.layout.country_spinner_item,
                    list);
            countryCodeAdapter.setDropDownViewResource(R.layout.country_spinner_dropdown_item);
            countryCodeSpinner.setAdapter(countryCodeAdapter);

            // item selection chosen
            countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    CountryDTO item = (CountryDTO) parent.getItemAtPosition(position);
                    // Skips entries with an empty prefix, such as the placeholder, leaving
                    // whatever the user typed.
                    if (!TextUtils.isEmpty(item.getPrefix())) {
                        if (prefixEditTxt != null) {
                            Log.d("CountrySpinner", "country name: " + item.getName());
                            prefixEditTxt.setText(item.getPrefix());
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // pre-select the sim country code when we start
            final String simCounterCode = telephonyManager.getSimCountryIso();
            // The SIM's country ISO code is turned into a dialling prefix, and the first list
            // entry whose prefix matches it exactly is selected. The listener is registered before
            // this selection, and it is that listener which copies a selected entry's prefix into
            // the field. If the SIM gives no country or no prefix matches, the placeholder stays
            // selected.
            if (!TextUtils.isEmpty(simCounterCode)) {
                String prefix = CountryCodeUtils.getPhone(simCounterCode);
                if (!TextUtils.isEmpty(prefix)) {
                    for (int i = 0; i < list.size(); i++) {
                        CountryDTO dto = list.get(i);
                        if (dto.getPrefix().contentEquals(prefix)) {
                            countryCodeSpinner.setSelection(i, false);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks run in this order: phone, prefix presence, prefix form. For example, phone "123"
     * fails on length (3 < 4), and prefix "44" fails because it starts with neither "+" nor "00",
     * while "+44" and "0044" both pass.
     */
    private void sendMessage() throws IllegalArgumentException {

        // get the phone no and check its fine
        EditText prefixEdittext = (EditText) view.findViewById(R.id.prefix_edittxt);
        EditText phoneEdittext = (EditText) view.findViewById(R.id.phone_num_edittext);
        final String prefix = prefixEdittext.getText().toString();
        final String phone = phoneEdittext.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() < 4) {
            throw new IllegalArgumentException(context.getString(R.string.registration__invalid_phone_no));
        }

        // check the prefix
        if (TextUtils.isEmpty(prefix)) {
            throw new IllegalArgumentException(context.getString(R.string.registration__no_prefix_error));
        }
        if (prefix.startsWith("+") || prefix.startsWith("00")) {
            // all good
        } else {
            throw new IllegalArgumentException(context.getString(R.string.registration__invalid_prefix_error));
        }

        // build the international number
        final String internationalPhoneNo = CountryCodeUtils.formatInternationalNumber(prefix, phone);


        // show progress and send off the webservice
        ProgressDialog.add(getFragmentManager());
        // The progress dialog is added before the call, and both the success and failure paths
        // remove it before showing their result dialog.
        InstallSmsWS smsWS = new InstallSmsWS(context);
        smsWS.send(internationalPhoneNo, new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                onMessageSent(s, response);
            }

            public void onMessageSent(String s, Response response) {
                ProgressDialog.remove(getFragmentManager());
                showDialog(context.getString(R.string.health_checker__install_message_sent));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                ProgressDialog.remove(getFragmentManager());
                showDialog(context.getString(R.string.health_checker__install_message_failed));
            }
        });

    }

    /**
     * Generate the dialog message
     *
     * @param message the message to show
     */
    private void showDialog(String message) {
        // With no player activity, the message is dropped instead of shown.
        if (getPlayer().getActivity() != null) {
            new AlertDialog
                    .Builder(getPlayer().getActivity(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(message)
                    .setPositiveButton(context.getString(R.string.common__ok_upper), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }
}
