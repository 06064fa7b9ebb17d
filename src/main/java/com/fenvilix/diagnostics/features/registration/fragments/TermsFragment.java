/*
 * Turns the agree button of the base terms screen into the trigger for device registration. After
 * showing a progress dialog it runs createDevice, createSubscription, config parsing, and the
 * optional setUser followed by getUserDevices. It stores the same settings and handles the dialog
 * in the same way as HelloFragment. The progress dialog is removed on a device or subscription
 * failure and when config parsing ends, and the player advances only when parsing succeeds.
 */
package com.fenvilix.diagnostics.features.registration.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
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

/**
 * Shares its simple name with its base class, so the base is written fully qualified; the view and
 * context used below are inherited from that base.
 */
public class TermsFragment extends com.fenvilix.core.multidevice.features.registration.fragments.TermsFragment
{
    @Override
    public void wireView()
    {
        // The base wiring runs first. If the base also sets a click listener on this button, the
        // one set below replaces it, since a View keeps only one click listener.
        super.wireView();

        View button = view.findViewById(R.id.agree_button);

        // Layouts without the agree button leave registration unreachable from this screen.
        if (button != null)
        {
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {
                    // Shown before the chain starts; every terminal path of the main chain removes
                    // it again.
                    ProgressDialog.add(getActivity().getSupportFragmentManager());
                    createDevice(context);
                }
            });
        }
    }

    /**
     * These helpers are private, so they are not overrides even if the base class has methods with
     * the same names. A device is created only when no tag code is stored yet.
     */
    private void createDevice(final Context context)
    {
        final SettingsAdapter settings = new SettingsAdapter(context);

        if (TextUtils.isEmpty(settings.getTagCode()))
        {
            String deviceName = "";
            DeviceDTO deviceDto = RegisterUtils.createDto(context, deviceName);
            deviceDto.setName(deviceName);
            CreateDeviceService service = new CreateDeviceService(context);
            service.post(deviceDto, new Callback<DeviceAccessDTO>()
            {
                @Override public void success(DeviceAccessDTO deviceAccessDTO, Response response)
                {
                    // Saved before createSubscription, which reads the tag code back from settings
                    // instead of taking it as a parameter.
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
     * Requests a subscription for the stored brand and device type under the device's tag code,
     * then processes the returned subscription, config and customer data.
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

                // Expiry is optional; a missing value leaves any stored expiry unchanged.
                if (settingsDTO.getSubscriptionDTO().getExpiry() != null)
                {
                    settings.setSubscriptionExpiry(settingsDTO.getSubscriptionDTO().getExpiry().getTime());
                }

                ConfigDTO config = settingsDTO.getConfigDTO();

                new ConfigParser(context).parse(config, new ITaskHandler()
                {
                    @Override public void succeed()
                    {
                        // Activation is recorded before the event is raised, so listeners see the
                        // updated flag.
                        Hub.getSettings(context).setActivated(true);
                        Hub.getInstance(context).events().raiseEvent(IActivationEvent.class);
                        ProgressDialog.remove(getActivity().getSupportFragmentManager());
                        getPlayer().goNext();
                    }

                    @Override public void fail()
                    {
                        ProgressDialog.remove(getActivity().getSupportFragmentManager());
                        Alerts.alertDialog(getActivity(), "", "Server error");
                    }
                });

                // Customer settings are copied right after parsing starts, whether parsing later
                // succeeds or fails.
                readCustomerSettings(context, settingsDTO.getCustomerDto());

                // The user link and device fetch run only when an email is stored, and they never
                // affect the dialog or navigation.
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
     * Loads all devices registered to the stored email into local storage through Core.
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
     * Writes the server, ping, activation, call-centre and diagnostics values to the Hub settings,
     * then records the current time as the customer config timestamp.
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

        pingTimeStamps.setCustomerConfigTimestamp(System.currentTimeMillis());
    }
}
