/*
 * Starts the device health check in trade mode. It chooses the trade test set for the diagnostics
 * session, then starts the trade flow in the player activity with the drawer extension. On API
 * level M and later it may first send the device identifier to the server as the IMEI. That upload
 * is asynchronous and does not hold up the launch. A stored IMEI marks the upload done, so it is
 * not sent again.
 */
package com.fenvilix.diagnostics.features;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.evaluation.tests.TradeTests;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceHealthFeature extends com.fenvilix.healthchecker.feature.DeviceHealthFeature {

    private DiagnosticsSettingsAdapter diagnosticsSettingsAdapter;

    public DeviceHealthFeature(Context context) {
        super(context);

        diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public boolean launch(String... args) {

        // Set before the play is built and run so the session evaluates the trade tests.
        DiagnosticsSession.get(context).setTestProvider(new TradeTests());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check to see if we require IMEI so as to update server
            checkAndUpdateImei();
        }

        PlayBuilder builder = new PlayBuilder();
        builder.play(new TradeFlow().getPlay(context))
            .addExtension(DrawerPlugin.class);

        PlayerActivity.run(context, builder.build());

        return true;
    }

    private void checkAndUpdateImei() {
        String imei = diagnosticsSettingsAdapter.getDeviceImei();
        // Sends only when no IMEI is stored yet and the phone permission is granted. Otherwise the
        // method does nothing.
        if (TextUtils.isEmpty(imei) && PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            DeviceDTO dto = new DeviceDTO();
            final String deviceId = DeviceUtils.getDeviceId(context);
            dto.setIMEI(deviceId);
            UpdateDeviceService updateDeviceService = new UpdateDeviceService(context);
            // The device record is addressed by the tag code from the inherited settings adapter.
            updateDeviceService.put(settingsAdapter.getTagCode(), dto, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // The id is stored only after a successful PUT, so a failed request is tried
                    // again on the next launch.
                    diagnosticsSettingsAdapter.setDeviceImei(deviceId);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failures are only logged under "TRADE", which leaves the stored IMEI empty.
                    Log.e("TRADE", error.toString());
                }
            });
        }
    }
}
