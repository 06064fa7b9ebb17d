/*
 * Sends the user's location-consent setting to a device-settings web service on IntentService's
 * worker thread. onHandleIntent ignores the intent's contents, reads the tag code and the consent
 * flag from Hub settings, and sends the one-item list that buildSettings builds.
 */
package com.fenvilix.framework.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.SettingsDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceSettingsService;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

public class LocationPrefService extends IntentService {
    public LocationPrefService() {
        super("LocationPrefService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String deviceId = Hub.getSettings(context).getTagCode();
        // Nothing is sent without a tag code.
        if (!TextUtils.isEmpty(deviceId)) {
            boolean locPref = Hub.getSettings(context).getLocationAgreed();
            List<SettingsDTO> settingsDTOList = buildSettings(locPref);

            try {
                UpdateDeviceSettingsService ids = new UpdateDeviceSettingsService(context);
                Log.d("UpdateLocPref", "Status " + ids.put(deviceId, settingsDTOList).getStatus());
            } catch (RetrofitError error) {
                Log.e("UpdateLocPref", error.toString());
            }
        }
    }

    /**
     * Returns a new list holding one General/Location entry whose on flag is the given value.
     */
    private List<SettingsDTO> buildSettings(boolean enabled) {
        SettingsDTO settingsDTO = new SettingsDTO();
        settingsDTO.setComponent("General");
        settingsDTO.setFeature("Location");
        settingsDTO.setOn(enabled);
        List<SettingsDTO> settingsDTOList = new ArrayList<>();
        settingsDTOList.add(settingsDTO);
        return settingsDTOList;
    }
}
