/*
 * Persists device-guide settings under two keys: "guidesUrl", which defaults to an empty string,
 * and "deviceGuidesEnabled", which defaults to false. Each setter calls commit right after
 * writing; DeviceGuideConfigEvent writes both values and DeviceGuideContent reads the URL.
 */
package com.fenvilix.core.deviceguides;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;

public class DeviceGuideSettings extends SettingsAdapter {

    public DeviceGuideSettings(Context context) {
        super(context);
    }

    public void setGuidesUrl(String url){
        editor.putString("guidesUrl", url).commit();
    }

    public String getGuidesUrl(){
        return settings.getString("guidesUrl", "");
    }

    public void setDeviceGuidesEnabled(boolean enabled){
        editor.putBoolean("deviceGuidesEnabled", enabled).commit();
    }

    public boolean isDeviceGuidesEnabled(){
        return settings.getBoolean("deviceGuidesEnabled", false);
    }
}
