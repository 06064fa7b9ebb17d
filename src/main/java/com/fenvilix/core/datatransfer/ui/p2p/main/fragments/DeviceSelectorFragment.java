/*
 * Screen where the user picks which device role this phone takes. Every tap first requires Wi-Fi.
 * The old-device button launches the OLD_DEVICE scene. The new-device button may first go through
 * an SMS default-app dialog, then runRestore launches the NEW_DEVICE scene. Both paths write
 * TRANSFER_DEVICE_TYPE to the player scratch pad before launching.
 */
package com.fenvilix.core.datatransfer.ui.p2p.main.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.utils.view.FontUtils;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.DataTransferFeature;
import com.fenvilix.core.datatransfer.lib.dialogs.ExceptionDialog;
import com.fenvilix.core.datatransfer.lib.dialogs.IRestore;
import com.fenvilix.core.datatransfer.lib.dialogs.SmsPermissionDialogs;
import com.fenvilix.core.datatransfer.lib.exceptions.NoWifiException;
import com.fenvilix.core.datatransfer.lib.utils.NetworkUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;

public class DeviceSelectorFragment extends PlayerBaseFragment implements View.OnClickListener, IRestore {
    private View newDevice;
    private View oldDevice;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout can be replaced through a LAYOUT argument; getArguments must not be null
        // here.
        view = inflater.inflate(getArguments().getInt("LAYOUT", R.layout.fragment_device_selector), container, false);
        // Must run after view is set. All three step icons must exist in the layout, since they
        // are used without a null check.
        initIconFont();
        wireEvents();
        return view;
    }


    /**
     * Both buttons are optional in the layout; a missing one stays null, and onClick checks for
     * null before comparing ids.
     */
    private void wireEvents() {
        newDevice = view.findViewById(R.id.newdevice_btn);
        if (newDevice != null) {
            newDevice.setOnClickListener(this);
        }

        oldDevice = view.findViewById(R.id.olddevice_btn);
        if (oldDevice != null) {
            oldDevice.setOnClickListener(this);
        }
    }

    private void initIconFont() {
        TextView iconStepOne = (TextView) view.findViewById(R.id.iconStepOne);
        iconStepOne.setTypeface(FontUtils.getFonts(context, "icomoon.ttf"));
        iconStepOne.setTextColor(getResources().getColor(R.color.default_theme_color_accent));

        TextView iconStepTwo = (TextView) view.findViewById(R.id.iconStepTwo);
        iconStepTwo.setTypeface(FontUtils.getFonts(context, "icomoon.ttf"));
        iconStepTwo.setTextColor(getResources().getColor(R.color.default_theme_color_accent));

        TextView iconStepThree = (TextView) view.findViewById(R.id.iconStepThree);
        iconStepThree.setTypeface(FontUtils.getFonts(context, "icomoon.ttf"));
        iconStepThree.setTextColor(getResources().getColor(R.color.default_theme_color_accent));

    }


    @Override
    public void onClick(View v) {
        // Without Wi-Fi an error is shown and neither button does anything.
        if (permissionCheck()) {
            if (newDevice != null && v.getId() == newDevice.getId()) {
                displayDialogifKitkat();
            }

            if (oldDevice != null && v.getId() == oldDevice.getId()) {
                getPlayer().getScratchPad().put("TRANSFER_DEVICE_TYPE", "OLD");
                final PlayBuilder play = PlayBuilder.Builder()
                        .play(Hub.getInstance(context).getScene(DataTransferFeature.ID, "OLD_DEVICE"))
                        .title(context.getString(R.string.ctx__dtx_card_title))
                        .closeIcon(getPlayer().getConfig().getCloseIcon());
                // If the scene yields no parts, the tap launches nothing.
                if (play.hasParts()) {
                    getPlayer().launch(play.build());
                }
            }
        }
    }

    private boolean permissionCheck() {
        boolean result = false;
        try {
            // A missing Wi-Fi connection is reported by NoWifiException rather than a return
            // value, so reaching the next line means the check passed.
            new NetworkUtils(context).wifiEnabled();
            result = true;
        } catch (NoWifiException e) {
            ExceptionDialog.exceptionActivity(context, e);
        }

        return result;
    }

    /**
     * Without SMS permission, restore starts directly. With it, on a telephony device where this
     * app isn't the default SMS app, a dialog is shown with this fragment passed as the IRestore.
     * In every other case, restore starts directly.
     */
    private void displayDialogifKitkat() {
        if (!PermissionHelper.hasPermission(context, UserPermission.SMS)) {
            runRestore();
        }
        else if (PermissionHelper.hasTelephony(context) && !PermissionHelper.isDefaultSmsApp(context)) {
            new SmsPermissionDialogs().showChangeSmsAppDialog(getActivity(), this);
        }
        else {
            runRestore();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Only request code 0 is handled, and restore starts only if this app is now the default
        // SMS app; otherwise nothing happens.
        switch (requestCode) {
            case 0:
                if (PermissionHelper.isDefaultSmsApp(context)) {
                    runRestore();
                }
                break;
        }
    }

    @Override
    public void runRestore() {
        getPlayer().getScratchPad().put("TRANSFER_DEVICE_TYPE", "NEW");
        final PlayBuilder play = PlayBuilder.Builder()
                .play(Hub.getInstance(context).getScene(DataTransferFeature.ID, "NEW_DEVICE"))
                .title(context.getString(R.string.ctx__dtx_card_title))
                .closeIcon(getPlayer().getConfig().getCloseIcon());
        if(play.hasParts()) {
            getPlayer().launch(play.build());
        }
    }
}
