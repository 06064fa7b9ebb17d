/*
 * Shows the registration greeting screen and, when its submit button is tapped, registers the
 * device with the server through a chain of asynchronous Retrofit callbacks. wireView styles and
 * links the three text views and arms the button. The button shows a progress dialog and calls
 * createDevice, which obtains a tag code if none is stored and then hands on to
 * createSubscription. That step stores the subscription data, passes the config to ConfigParser
 * and copies the customer settings; when an email is stored it also starts setUser, which on
 * success calls getUserDevices. The dialog is removed on each failure of the main chain and when
 * config parsing ends, and the player advances only after parsing succeeds.
 */
package com.fenvilix.diagnostics.features.registration.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.utils.RegisterUtils;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.CreateSubscriptionDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionSettingsDTO;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.framework.webservices.core.v5.SetDeviceUserService;
import com.fenvilix.framework.webservices.core.v5.subscription.CreateSubscriptionService;
import com.fenvilix.framework.webservices.core.v5.user.GetUserDevicesService;

import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HelloFragment extends PlayerBaseFragment implements IPlayFragment
{
    /**
     * Inflated root, assigned in onCreateView before wireView runs, because every findViewById in
     * wireView reads it.
     */
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object when the activity is recreated, so registration callbacks
        // still in flight land on the same instance.
        setRetainInstance(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.proto_hello_fragment, container, false);
        // Must follow the assignment above, since wireView looks up its text views and button
        // through the stored root.
        wireView();
        return view;
    }

    private void wireView()
    {
        // bold for Let's Begin
        String termsString = "By tapping Let\u2019s begin , you agree to our terms and conditions.";
        TextView termsTextView = (TextView) view.findViewById(R.id.hello_terms_text);
        SpannableString spanString = new SpannableString(termsString);
        // The spans are found by searching the literal sentence. "Let" starts at index 11, and
        // "begin" starts at 17 and ends at 22, so the bold span covers "Let’s begin". The
        // underline runs from "terms" at 42 to the end of "conditions" at 62. If the sentence is
        // edited, these words must stay in it for the ranges to remain valid.
        spanString.setSpan(new StyleSpan(Typeface.BOLD), termsString.indexOf("Let"), termsString.indexOf("begin") + "begin".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new UnderlineSpan(), termsString.indexOf("terms"), termsString.indexOf("conditions") + "conditions".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsTextView.setText(spanString);
        termsTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Resolves the localized terms-of-use path through AboutContent and opens it in a
                // web view play, titled with the terms-of-service string.
                AboutContent aboutContent = new AboutContent(context);
                String url = aboutContent.getTranslation(com.fenvilix.healthchecker.R.string.common__path_terms_of_use);
                PlayerActivity.run(context, WebView.getPlay(context.getString(com.fenvilix.healthchecker.R.string.hub__about_terms_service), url));
            }
        });
        // underline for How It Works
        TextView howItWorksTextView = (TextView) view.findViewById(R.id.hello_how_it_works_text);
        // Wraps the layout's own text so the whole label is underlined, whatever text the layout
        // supplies.
        spanString = new SpannableString(howItWorksTextView.getText());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        howItWorksTextView.setText(spanString);
        howItWorksTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the feature intro scene of the Registration group in the Hub and runs
                // it as its own play.
                Play featureIntroPlay = Hub.getInstance(context).getScene("Registration", "FEATUREINTROSCENE");
                PlayerActivity.run(context, new PlayBuilder().play(featureIntroPlay).build());
            }
        });
        // underline for the about
        TextView aboutTextView = (TextView) view.findViewById(R.id.hello_about_text);
        spanString = new SpannableString(aboutTextView.getText());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        aboutTextView.setText(spanString);
        aboutTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Builds the page from the terms-of-use path and the terms-of-service title
                // string.
                AboutContent aboutContent = new AboutContent(context);
                String url = aboutContent.getTranslation(com.fenvilix.healthchecker.R.string.common__path_terms_of_use);
                PlayerActivity.run(context, WebView.getPlay(context.getString(com.fenvilix.healthchecker.R.string.hub__about_terms_service), url));
            }
        });
        // register the device
        View button = view.findViewById(R.id.submit_button);
        // Only layouts that contain the submit button get a registration trigger; without it the
        // screen only offers the links.
        if (button != null)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // The dialog is shown before any network call. Each terminal path of the chain
                    // removes it: a device or subscription failure, or either outcome of config
                    // parsing.
                    ProgressDialog.add(getActivity().getSupportFragmentManager());
                    createDevice(context);
                }
            });
        }
    }

    /**
     * First step of registration. It creates a server-side device only when no tag code is stored
     * yet, so a tap that follows an earlier partial success skips straight to the subscription
     * step.
     */
    private void createDevice(final Context context)
    {
        final SettingsAdapter settings = new SettingsAdapter(context);

        // TextUtils.isEmpty treats both null and "" as "not yet registered".
        if (TextUtils.isEmpty(settings.getTagCode()))
        {
            String deviceName = "";
            // The device is described with an empty name, and the same empty name is set on the
            // DTO again after RegisterUtils builds it.
            DeviceDTO deviceDto = RegisterUtils.createDto(context, deviceName);
            deviceDto.setName(deviceName);
            CreateDeviceService service = new CreateDeviceService(context);
            service.post(deviceDto, new Callback<DeviceAccessDTO>()
            {
                @Override public void success(DeviceAccessDTO deviceAccessDTO, Response response)
                {
                    // The tag code must be saved before createSubscription runs, because that
                    // method reads it back from a new SettingsAdapter rather than receiving it as
                    // an argument.
                    settings.setTagCode(deviceAccessDTO.getTagCode());
                    createSubscription(context);
                }

                @Override public void failure(RetrofitError error)
                {
                    ProgressDialog.remove(getActivity().getSupportFragmentManager());
                    Alerts.alertDialog(getActivity(), "", "Server error");
                }
            });
        }
        else
        {
            createSubscription(context);
        }
    }

    /**
     * Posts the brand id and device type against the stored tag code. On success it records the
     * subscription, starts config parsing, copies the customer settings and, if an email is known,
     * links the user.
     */
    private void createSubscription(final Context context)
    {
        final SettingsAdapter settings = new SettingsAdapter(context);

        CreateSubscriptionDTO subscriptionDTO = new CreateSubscriptionDTO();

        subscriptionDTO.setCustomer(settings.getBrandId());
        subscriptionDTO.setProductCode(settings.getDeviceType());

        CreateSubscriptionService subService = new CreateSubscriptionService(context);

        subService.post(settings.getTagCode(), subscriptionDTO, new Callback<SubscriptionSettingsDTO>()
        {
            @Override public void success(SubscriptionSettingsDTO settingsDTO, Response response)
            {
                settings.setSubscriptionId(settingsDTO.getSubscriptionDTO().getSubscriptionId());

                // Expiry is optional; when present it is stored as its getTime() value, otherwise
                // any previously stored expiry is left as it was.
                if (settingsDTO.getSubscriptionDTO().getExpiry() != null)
                {
                    settings.setSubscriptionExpiry(settingsDTO.getSubscriptionDTO().getExpiry().getTime());
                }

                ConfigDTO config = settingsDTO.getConfigDTO();

                // Only this handler decides the screen's outcome: success marks activation and
                // advances the player, failure removes the dialog and shows the same server error
                // alert.
                new ConfigParser(context).parse(config, new ITaskHandler()
                {
                    @Override public void succeed()
                    {
                        // The flag is set before the event is raised, so listeners that read the
                        // setting already see the device as activated.
                        Hub.getSettings(context).setActivated(true);
                        Hub.getInstance(context).events().raiseEvent(IActivationEvent.class);

                        // The dialog is removed before navigating so it does not stay over the
                        // next scene.
                        ProgressDialog.remove(getActivity().getSupportFragmentManager());

                        getPlayer().goNext();
                    }

                    @Override public void fail()
                    {
                        ProgressDialog.remove(getActivity().getSupportFragmentManager());
                        Alerts.alertDialog(getActivity(), "", "Server error");
                    }
                });

                // Runs as soon as the parse call returns, independently of which handler method is
                // later invoked.
                readCustomerSettings(context, settingsDTO.getCustomerDto());

                // Linking a user needs a stored email; without one, registration finishes with
                // just the device and subscription.
                if (!TextUtils.isEmpty(settings.getEmail()))
                {
                    setUser(context);
                }
            }

            @Override public void failure(RetrofitError error)
            {
                ProgressDialog.remove(getActivity().getSupportFragmentManager());
                Alerts.alertDialog(getActivity(), "", "Server error");
            }
        });
    }

    /**
     * Attaches the stored email to the device identified by the tag code, and on success fetches
     * that user's devices. The result does not touch the progress dialog or navigation.
     */
    private void setUser(final Context context)
    {
        final SettingsAdapter settings = new SettingsAdapter(context);
        String email = settings.getEmail();

        SetDeviceUserDTO deviceUserDTO = new SetDeviceUserDTO();

        deviceUserDTO.setEmail(email);

        SetDeviceUserService userService = new SetDeviceUserService(context);

        userService.post(settings.getTagCode(), deviceUserDTO, new Callback<Response>()
        {
            @Override public void success(Response response, Response response2)
            {
                getUserDevices(context);
            }

            @Override public void failure(RetrofitError error)
            {

            }
        });
    }

    /**
     * Fetches every device registered to the stored email and hands the returned set to Core for
     * local storage.
     */
    private void getUserDevices(final Context context)
    {
        final SettingsAdapter settings = new SettingsAdapter(context);

        GetUserDevicesService userDevicesService = new GetUserDevicesService(context);

        userDevicesService.get(settings.getEmail(), new Callback<Set<DeviceDTO>>()
        {
            @Override public void success(Set<DeviceDTO> deviceDTOs, Response response)
            {
                new Core().addDevices(context, deviceDTOs);
            }

            @Override public void failure(RetrofitError error)
            {

            }
        });
    }

    /**
     * Copies six server-supplied values into the Hub settings through a chained setter call, then
     * stamps the current time as the customer config timestamp.
     */
    private void readCustomerSettings(Context context, CustomerSettingsDTO customerDto)
    {
        ISettings settings = Hub.getSettings(context);

        settings
            .setServerUrl(customerDto.getServerUrl())
            .setPingUrl(customerDto.getPingUrl())
            .setPingInterval(customerDto.getPingInterval())
            .setActivationNumber(customerDto.getServerSmsNo())
            .setCallCentreNo(customerDto.getCallCentreNo())
            .setDiagnosticsUrl(customerDto.getDiagnosticsUrl());

        PingTimeStamps pingTimeStamps = new PingTimeStamps(context);

        // The timestamp is in milliseconds since the epoch, taken at the moment the settings were
        // copied.
        pingTimeStamps.setCustomerConfigTimestamp(System.currentTimeMillis());
    }
}
