/*
 * Collects the phone number, dialling prefix, optional auth code and device nickname for
 * registration, and stores them in RegSettings. wireView fills the fields from saved settings and
 * attaches the listeners. autoSelectPrefix fills a country spinner and preselects the SIM's
 * country; choosing a country writes its prefix into the prefix field. On Next, checkPhoneNumber
 * gates saving, and formatInternationalNumber builds the stored international number. The screen
 * then either moves the player to its next step or starts device creation. Device creation calls
 * DeviceController.go when Hub settings hold no tag code, and otherwise raises progress and device
 * events.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdatePhoneNumber;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.spinner.CountryDTO;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.core.multidevice.features.registration.utils.CountryCodeUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.jaredrummler.android.device.DeviceName;

import java.util.List;

public class PhoneNumberFragment extends PlayerBaseFragment implements IPlayFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this instance and its fields across configuration changes, but onCreateView
            // still inflates and wires a fresh view each time.
            setRetainInstance(true);
    }

    /**
     * These fields are assigned in onCreateView and wireView and read later by the listeners, so
     * they always refer to the most recently inflated view.
     */
    View view;
    EditText phoneNumberTxt;
    EditText prefixEditTxt;
    EditText authCodeEditTxt;
    RegSettings regSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.proto_phone_verify, container, false);

        // Created before wireView because wireView reads the saved phone number and the auth-field
        // flags from it.
        regSettings = new RegSettings(context);

        wireView();

        return view;
}

    /**
     * Here we setup our view listeners and define actions for buttons etc.
     */
    private void wireView() {

        phoneNumberTxt = (EditText) view.findViewById(R.id.phone_num_edittext);
        prefixEditTxt = (EditText) view.findViewById(R.id.prefix_edittxt);

        TextInputLayout authCodeWrapper = (TextInputLayout) view.findViewById(R.id.auth_code_wrapper);
        authCodeEditTxt = (EditText) view.findViewById(R.id.auth_code_edittext);

        // Restores the raw local number as typed, not the formatted international number kept in
        // the device phone setting.
        if (!TextUtils.isEmpty(regSettings.getPhoneNumberEntered())) {
            phoneNumberTxt.setText(regSettings.getPhoneNumberEntered());
        }

        // Either flag hides and disables the auth field, which matters because Next saves the auth
        // code only while the field is enabled; both steps run only if the wrapper exists in the
        // layout.
        if (regSettings.hideAuthField() || regSettings.usePhoneAsAuthCode()) {
            if (authCodeWrapper != null) {
                authCodeWrapper.setVisibility(View.GONE);
                authCodeEditTxt.setEnabled(false);
            }

        }

        phoneNumberTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears any error that checkPhoneNumber set as soon as the user edits the number,
                // so a stale message does not linger.
                TextInputLayout phoneNoWrapper
                        = (TextInputLayout) view.findViewById(com.fenvilix.healthchecker.R.id.phone_num_wrapper);
                if(phoneNoWrapper != null) {
                    phoneNoWrapper.setErrorEnabled(false);
                }
            }

            @Override

            public void afterTextChanged(Editable editable) {

            }
        });

        prefixEditTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Does the same for the prefix error, which checkPhoneNumber sets when the prefix
                // is empty or lacks "+" or "00".
                TextInputLayout prefixWrapper
                        = (TextInputLayout) view.findViewById(com.fenvilix.healthchecker.R.id.prefix_wrapper);
                if(prefixWrapper != null) {
                    prefixWrapper.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Skip bypasses validation and saves nothing from the form, so createDeviceFromSkip uses
        // the nickname already stored in settings rather than the text in the name field.
        Button skipButton = (Button) view.findViewById(com.fenvilix.healthchecker.R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Registration_Skipped, "Skipped from phone details screen");

                TextInputLayout phoneNoWrapper
                        = (TextInputLayout) PhoneNumberFragment.this.view.findViewById(com.fenvilix.healthchecker.R.id.phone_num_wrapper);
                TextInputLayout prefixWrapper
                        = (TextInputLayout) PhoneNumberFragment.this.view.findViewById(com.fenvilix.healthchecker.R.id.prefix_wrapper);
                if(phoneNoWrapper != null) {
                    phoneNoWrapper.setErrorEnabled(false);
                }
                if(prefixWrapper != null) {
                    prefixWrapper.setErrorEnabled(false);
                }

                createDeviceFromSkip();
            }
        });

        final EditText deviceNameTxt = (EditText) view.findViewById(R.id.device_name_edittext);

        // Prefills the nickname with the saved value, or else with the library's readable name for
        // the hardware model.
        if (TextUtils.isEmpty(RegSettings.get(context).getDeviceNickName())) {
            // get the default name of the device
            String deviceName = DeviceName.getDeviceName();

            deviceNameTxt.setText(deviceName);

        } else {
            deviceNameTxt.setText(RegSettings.get(context).getDeviceNickName());
        }

        Button nextButton = (Button) view.findViewById(com.fenvilix.R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // On failure only a toast is shown; the field errors were already set by
                // checkPhoneNumber.
                if (validateForm()) {

                    String phoneNum = phoneNumberTxt.getText().toString();
                    String numPrefix = prefixEditTxt.getText().toString();

                    // The number is stored only when non-empty, so with validation off an empty
                    // field leaves any earlier stored values in place.
                    if (!TextUtils.isEmpty(phoneNum)) {
                        regSettings.setPhoneNumberEntered(phoneNum);
                        regSettings.setDevicePhoneNo(formatInternationalNumber(numPrefix, phoneNum));
                    }

                    regSettings.setDeviceNickName(deviceNameTxt.getText().toString());

                    // The auth code is saved only when the phone is not used as the code and the
                    // field is still enabled.
                    if (!regSettings.usePhoneAsAuthCode() && authCodeEditTxt.isEnabled()) {
                        regSettings.setAuthCode(authCodeEditTxt.getText().toString());
                    }

                    // With phone validation on, this screen hands over to the player's next step
                    // instead of creating the device itself.
                    boolean requiresPhoneVerification = regSettings.isPhoneValidationOn();

                    if (requiresPhoneVerification) {
                        getPlayer().goNext();
                    } else {
                        createDevice();
                    }

                } else {

                    Toast.makeText(context, com.fenvilix.R.string.common__error_missing_information, Toast.LENGTH_LONG).show();
                }
            }
        });


        // auto select the prefix
        autoSelectPrefix();

    }

    /**
     * If the user clicks skip, we need to still create the device and skip the remaining steps.
     */
    private void createDeviceFromSkip() {
        // With no tag code the controller is started directly with the stored nickname; otherwise
        // a progress event is raised and then the device-created event, with no phone update.
        if(TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
            DeviceController.go(context, regSettings.getDeviceNickName());
        }
        else {
            DeviceController.events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
        }
    }

    /**
     * Triggers the device creation. When a phone number was entered, the phone number
     * update is raised first; otherwise the device is just created.
     */
    private void createDevice() {

        // Branches like createDeviceFromSkip, but with a tag code it raises UpdatePhoneNumber
        // first whenever a device phone number is stored.
        if(TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
            DeviceController.go(context, regSettings.getDeviceNickName());
        }
        else {
            // The stored number may come from an earlier pass, because Next overwrites it only
            // when the field is non-empty.
            if (!TextUtils.isEmpty(regSettings.getDevicePhoneNo())) {
                DeviceController.events(context)
                        .raiseEvent(IProgressEvent.class)
                        .raiseEvent(UpdatePhoneNumber.class);
            } else {
                // we are not updating the phone number just create the device
                DeviceController.events(context)
                        .raiseEvent(IProgressEvent.class)
                        .raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
            }
        }



    }

    /**
     * For example, "0044" and "07700900123" become "+44" and "7700900123", giving "+447700900123".
     * A prefix of exactly "00" is left as is, and only one leading zero of the number is removed.
     */
    private String formatInternationalNumber(String numPrefix, String phoneNum) {

        if(numPrefix.startsWith("00") && numPrefix.length() > 2) {
            numPrefix = "+" + numPrefix.substring(2);
        }

        if (phoneNum.startsWith("0")) {
            phoneNum = phoneNum.substring(1);
        }

        return numPrefix + phoneNum;
    }

    private void autoSelectPrefix(){


        // Returns early when there is no telephony service or prefix field, leaving the spinner
        // without an adapter.
        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));

        if (null == telephonyManager || null == prefixEditTxt){
            return;
        }

        List<CountryDTO> models = CountryDTO.createCountryList(context.getResources().getStringArray(com.fenvilix.R.array.common__countries));
        // The placeholder entry has an empty prefix and sits at index 0, so it is shown first and
        // onItemSelected ignores it.
        CountryDTO countryDTO = new CountryDTO(context.getString(com.fenvilix.R.string.common__country_select), "");
        models.add(0, countryDTO);

        Spinner countriesSpinner = (Spinner) view.findViewById(R.id.countrycode_spinner);

        ArrayAdapter<CountryDTO> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, models);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        countriesSpinner.setAdapter(adapter);
        countriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a real country replaces whatever the user typed in the prefix field.
                CountryDTO country = (CountryDTO)parent.getItemAtPosition(position);
                if(!TextUtils.isEmpty(country.getPrefix()) && null != prefixEditTxt) {
                    Log.d("CountrySpinner", "country name: " + country.getName());
                    prefixEditTxt.setText(country.getPrefix());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // The SIM's ISO country code is mapped to a dialling prefix, and the first entry whose
        // prefix matches exactly is selected; the selection listener then writes that prefix into
        // the field.
        String countryCode = telephonyManager.getSimCountryIso();

        if(!TextUtils.isEmpty(countryCode)) {

            String countryPrefix = CountryCodeUtils.getPhone(countryCode);

            if(!TextUtils.isEmpty(countryPrefix)) {
                for (int i = 0; i < models.size(); i++) {
                    if (models.get(i).getPrefix().contentEquals(countryPrefix)) {
                        countriesSpinner.setSelection(i, false);
                        break;
                    }
                }
            }

        }
    }


    /**
     * Validity depends only on checkPhoneNumber.
     */
    private boolean validateForm() {

        boolean isPhoneNumberValid = checkPhoneNumber();

        return isPhoneNumberValid;
    }

    /**
     * With phone validation off this clears both errors and returns true. With it on, the number
     * is checked first and a failure returns at once without checking the prefix. The prefix must
     * be non-empty and start with "+" or "00"; for example "+44" passes and "44" fails.
     */
    private boolean checkPhoneNumber() {

        boolean isValidPrefix = true;

        TextInputLayout phoneNoWrapper
                = (TextInputLayout) view.findViewById(com.fenvilix.healthchecker.R.id.phone_num_wrapper);
        TextInputLayout prefixWrapper
                = (TextInputLayout) view.findViewById(com.fenvilix.healthchecker.R.id.prefix_wrapper);

        if (!regSettings.isPhoneValidationOn()) {
            phoneNoWrapper.setErrorEnabled(false);
            prefixWrapper.setErrorEnabled(false);

        } else {

            if (null != phoneNumberTxt) {
                String phoneNum = phoneNumberTxt.getText().toString();

                // Only the length is checked: "123" is rejected and "1234" passes, whatever the
                // characters are.
                if (TextUtils.isEmpty(phoneNum) || phoneNum.length() < 4) {

                    if (phoneNoWrapper != null) {
                        phoneNoWrapper.setError(context.getString(com.fenvilix.R.string.registration__invalid_phone_no));
                    }

                    return false;
                }
            }

            if (null != prefixEditTxt) {
                String prefix = prefixEditTxt.getText().toString();

                if (TextUtils.isEmpty(prefix)) {
                    isValidPrefix = false;

                    if(prefixWrapper != null) {
                        prefixWrapper.setError(getString(com.fenvilix.R.string.registration__no_prefix_error));
                    }

                } else if (!prefix.startsWith("+") && !prefix.startsWith("00")) {
                    isValidPrefix = false;

                    if(prefixWrapper != null) {
                        prefixWrapper.setError(getString(com.fenvilix.R.string.registration__invalid_prefix_error));
                    }

                } else {
                    // Both errors are cleared only on this fully valid path.
                    phoneNoWrapper.setErrorEnabled(false);
                    prefixWrapper.setErrorEnabled(false);
                }
            } else {
                // A missing prefix field counts as an invalid prefix.
                isValidPrefix = false;
            }
        }

        return isValidPrefix;
    }
}
