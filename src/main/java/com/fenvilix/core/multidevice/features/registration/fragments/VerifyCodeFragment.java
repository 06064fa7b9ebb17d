/*
 * Drives the phone verification screen of registration, which has two modes chosen by
 * confirmNumber: first the user confirms the stored phone number, then they enter the SMS code.
 * selected() puts the screen into confirm mode, registers an SMS receiver when the device has
 * telephony, and subscribes to the code-requested event, and unSelected() undoes each of these.
 * Confirming raises a create or update device event through PhoneFlowController. The resulting
 * code-requested callback switches the screen to code entry. A typed code and a code found in an
 * incoming SMS both go through sendCode, which raises a progress event followed by ValidateCode.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.PhoneFlowController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ValidateCode;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ValidatePhoneNumber;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ICustomProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reuses the same inflated view for its whole life, so initViewState can be re-run to switch modes
 * without inflating again.
 */
public class VerifyCodeFragment extends PlayerBaseFragment implements IPlayFragment {

    private View view;
    private EditText codeEditText;
    private View submitCodeBtn;
    private Button confirmPhoneBtn;
    /**
     * True shows the confirm-number mode and false shows code entry; only codeRequestedEvent sets
     * it to false.
     */
    private boolean confirmNumber;
    /**
     * Non-null only while registered; unSelected uses the null check so it unregisters at most
     * once.
     */
    private BroadcastReceiver msgReceiver;
    /**
     * Kept so unSelected can dismiss the permission prompt when the user leaves the screen.
     */
    private Snackbar permissionSnackbar;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, so fields such as confirmNumber
        // and the receiver reference are kept.
        setRetainInstance(true);
        confirmNumber = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.code_verify_fragment, container, false);
        initViewState();
        wireView();
        return view;
    }

    /**
     * Looks up the views again and applies the mode stored in confirmNumber, so the same method
     * serves both initial layout and each mode switch.
     */
    private void initViewState(){
        codeEditText = (EditText) view.findViewById(R.id.codeEditText);
        submitCodeBtn = view.findViewById(R.id.codeSubmitBtn);
        confirmPhoneBtn = (Button) view.findViewById(R.id.confirmPhoneBtn);
        TextView numberTxtView = (TextView)view.findViewById(R.id.numDisplayText);
        numberTxtView.setText(RegSettings.get(context).getDevicePhoneNo());

        TextView title = (TextView) view.findViewById(R.id.titleTxtView);

        // In confirm mode the code field, submit button, resend and skip buttons are disabled and
        // the bottom area is covered by the overlay until the number is confirmed.
        if(confirmNumber){
            title.setText(com.fenvilix.R.string.registration__confirm_no);
            codeEditText.setEnabled(false);
            confirmPhoneBtn.setVisibility(View.VISIBLE);
            submitCodeBtn.setEnabled(false);
            enableControls(false);
            addOpacity();
        }else{
            title.setText(com.fenvilix.R.string.registration__code_sent_explanation);
            confirmPhoneBtn.setVisibility(View.GONE);
            codeEditText.setEnabled(true);
            submitCodeBtn.setEnabled(true);
            removeOpacity();
            disableBtnsTemporarily();

            // Ask for the SMS permission so the code can be detected automatically.
            if (!PermissionHelper.hasPermission(context, UserPermission.SMS) && isAdded()){
                permissionSnackbar = PermissionHelper.permissionSnackBar(getActivity(),
                        getString(com.fenvilix.R.string.registration__ask_sms_detect),
                        new UserPermission[]{UserPermission.SMS});
            }
        }
    }

    @Override
    public void selected(){
        super.selected();

        // Register for SMS receiver if we have telephony, there is no
        // point in doing this if the device has no telephony.
        if(PermissionHelper.hasTelephony(context)) {
            registerSmsReceiver();
        }

        // Each time the screen is entered it restarts at number confirmation, even if a code was
        // requested on an earlier visit.
        confirmNumber = true;
        initViewState();
        // codeRequestedEvent flips the screen into code entry once a code has been requested.
        PhoneFlowController.events(context).subscribe(codeRequestedEvent);
    }

    /**
     * Reads each SMS PDU, collects the message bodies and tries to pull a six-digit code out of
     * them. If one is found it is validated straight away; if not, the user sees a
     * detection-failed snackbar.
     */
    private void registerSmsReceiver() {
        // Listen for incoming SMS so the verification code can be picked up automatically.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        msgReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle intentExtras = intent.getExtras();
                // Only intents that carry the standard "pdus" extra are handled; any other
                // broadcast is ignored.
                if (intentExtras != null && intentExtras.containsKey("pdus")) {
                    Object[] messages = (Object[]) intentExtras.get("pdus");

                    // Slots stay null for parts with an empty body, and findCodeinSms skips those
                    // nulls.
                    String[] smsData = new String[messages.length];

                    for(int x =0; x < messages.length; x++){
                        byte[] byteData = (byte[]) messages[x];
                        SmsMessage message = SmsMessage.createFromPdu(byteData);
                        if(!TextUtils.isEmpty(message.getDisplayMessageBody())) {
                            smsData[x] = message.getDisplayMessageBody();
                        }
                    }

                    // An empty result means no token in any part held six consecutive digits.
                    String code  = findCodeinSms(smsData);
                    if(!TextUtils.isEmpty(code)){
                        sendCode(code, getString(com.fenvilix.R.string.registration__sms_detected));
                    }else{
                        SnackBarProvider.showSnackBar(view, getString(com.fenvilix.R.string.registration__sms_detect_failed));
                    }
                }
            }
        };
        // Registered on the fragment's context, so unSelected must unregister it with the same
        // context.
        context.registerReceiver(msgReceiver, filter);
   }

    @Override
    public void unSelected() {
        super.unSelected();
        // Tears down, in turn, everything selected() and initViewState set up: the receiver, the
        // permission prompt, the pending re-enable and the event subscription.
        if(msgReceiver != null) {
            context.unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
        if(permissionSnackbar != null) {
            permissionSnackbar.dismiss();
        }
        // Cancels a pending re-enable, so leaving before 30 seconds pass does not leave a queued
        // runnable behind.
        view.removeCallbacks(enableRunnable);
        PhoneFlowController.events(context).unSubscribe(codeRequestedEvent);
    }

    private void disableBtnsTemporarily(){
        enableControls(false);
        // 30 * 1000 = 30000 ms, so resend and skip become usable again 30 seconds after the code
        // is requested or resent.
        view.postDelayed(enableRunnable, 30 * 1000);
    }

    /**
     * Shared by postDelayed and removeCallbacks; both need this same instance for the cancel to
     * work.
     */
    Runnable enableRunnable = new Runnable() {
        @Override
        public void run() {
            enableControls(true);
        }
    };

    /**
     * Toggles only the resend and skip buttons, and skips either one if the layout does not
     * contain it.
     */
    private void enableControls(boolean val){
        Button resendCodeBtn = (Button) view.findViewById(R.id.resendCodeBtn);
        Button skipButton = (Button) view.findViewById(R.id.skipButton);
        if(resendCodeBtn != null) {
            resendCodeBtn.setEnabled(val);
        }
        if(skipButton != null) {
            skipButton.setEnabled(val);
        }
    }

    private void wireView(){
        // Starts disabled; initViewState enables it in code-entry mode when it is re-run from
        // selected or the code-requested event.
        submitCodeBtn.setEnabled(false);
        submitCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEditText.getText().toString();
                // An empty field only shows a toast and raises no events.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context,
                            com.fenvilix.R.string.registration__empty_code, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    sendCode(code, "");
                }
            }
        });

        confirmPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RegSettings regSettings = RegSettings.get(context);

                // With no stored tag code the device is created using its nickname; otherwise the
                // existing device is updated with its tag code and the phone number.
                if(TextUtils.isEmpty(regSettings.getTagCode())) {
                    //go the create route
                    PhoneFlowController.events(context)
                            .raiseEvent(IProgressEvent.class).raiseEvent(
                            CreateDevice.class, regSettings.getDeviceNickName());
                } else{
                    //go the update route
                    DeviceDTO deviceDTO = new DeviceDTO();
                    // The update sends only the tag code and phone number; other DeviceDTO fields
                    // are left at their defaults.
                    deviceDTO.setTagCode(regSettings.getTagCode());
                    deviceDTO.setPhoneNumber(regSettings.getDevicePhoneNo());
                    PhoneFlowController.events(context)
                            .raiseEvent(IProgressEvent.class).raiseEvent(
                            UpdateDevice.class, deviceDTO);
                }
            }
        });

        Button editNumberBtn = (Button) view.findViewById(R.id.editNumBtn);
        editNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayer().goBack();
            }
        });

        Button resendCodeBtn = (Button) view.findViewById(R.id.resendCodeBtn);
        resendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locks resend and skip for another 30 seconds before asking for a new code, which
                // limits repeated requests.
                disableBtnsTemporarily();
                PhoneFlowController.events(context)
                        .raiseEvent(ValidatePhoneNumber.class,RegSettings.get(
                        context).getDevicePhoneNo());

            }
        });

        Button skipBtn = (Button) view.findViewById(R.id.skipButton);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendAnalyticsEvent(context,
                        RegistrationEvent.Registration_Skipped, "Skipped from verify code screen");
                // Unlike the confirm button, this check reads the tag code from Hub settings
                // rather than from RegSettings.
                if(TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
                    //go the create route
                    DeviceController.go(context,"");
                } else{
                    // With a tag code already present, the skip path raises the device-created
                    // event directly and does not create a new device.
                    DeviceController.events(context)
                            .raiseEvent(IProgressEvent.class).raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
                }
            }
        });
    }

    //method to start validation
    private void sendCode(String code, String progressStr){
        // An empty progressStr means the generic progress event is used; otherwise the custom
        // progress event carries the given text, for example the SMS-detected message.
        if(TextUtils.isEmpty(progressStr))
            PhoneFlowController.events(context)
                .raiseEvent(IProgressEvent.class).raiseEvent(
                ValidateCode.class, code);
        else
            PhoneFlowController.events(context)
                    .raiseEvent(ICustomProgressEvent.class, progressStr).raiseEvent(
                    ValidateCode.class, code);
    }

    /**
     * Held in a field so unSelected can unsubscribe the same instance that selected() subscribed.
     */
    ValidatePhoneNumber.ICodeRequestedEvent codeRequestedEvent = new ValidatePhoneNumber.ICodeRequestedEvent() {
        @Override
        public void onEvent(Context c) {
            //code requested - switch the ui to code entry
            confirmNumber = false;
            initViewState();
        }
    };

    /**
     * Disables every child of the bottom layout and shows the overlay view, if the layout has one,
     * so the controls look and act inactive.
     */
    private void addOpacity() {
        RelativeLayout bottomView = (RelativeLayout) view.findViewById(R.id.bottom_layout);

        int totalChildren = bottomView.getChildCount();
        if(totalChildren > 0) {
            for (int i =0; i < totalChildren; i++) {
                View childView = bottomView.getChildAt(i);
                if(childView != null) {
                    childView.setEnabled(false);
                }
            }
        }

        View opacityView = view.findViewById(R.id.opacity_view);
        if (opacityView != null) {
            opacityView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only hides the overlay; it does not re-enable the bottom layout's children that addOpacity
     * disabled.
     */
    private void removeOpacity() {
        View opacityView = view.findViewById(R.id.opacity_view);
        if (opacityView != null) {
            opacityView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Splits each non-null message on single spaces and returns the first six-digit run found in
     * any token, or "" if none is found. For example, "Your code is 123456." gives the tokens
     * Your, code, is and "123456.", and the match at 0..6 returns "123456".
     */
    private String findCodeinSms(String[] messages) {

        String digit = "";

        // Search through the message to find a string with six digits in it
        for (String m : messages) {
            if (m == null) {
                continue;
            }
            // Splitting on spaces first means digits split across words, such as "123 456", do not
            // match.
            String[] parts = m.split(" ");
            for (String p : parts) {
                String pattern = "[0-9]{6}";
                Pattern r = Pattern.compile(pattern);
                Matcher matcher = r.matcher(p);
                // find locates the first six-digit run anywhere in the token, so "code:1234567"
                // yields "123456" (the first six digits of the run).
                if (matcher.find()) {
                    digit = p.substring(matcher.start(), matcher.end());
                    return digit;
                }
            }
        }

        // Reached only when no token matched, so the caller receives the empty string it checks
        // for.
        return digit;
    }
}
