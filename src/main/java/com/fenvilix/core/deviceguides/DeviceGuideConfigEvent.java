/*
 * Applies remote configuration to device guides. When the components map has a "DeviceGuide"
 * entry, its enabled flag and its "DeviceGuideUrl" property are stored in DeviceGuideSettings;
 * without that entry the stored settings stay unchanged.
 */
package com.fenvilix.core.deviceguides;

import android.content.Context;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.Map;

public class DeviceGuideConfigEvent implements IConfigEvent {
    public DeviceGuideConfigEvent(){}

    @Override
    public void onEvent(Context context, Map<String, ComponentDTO> components) {
        if(components.containsKey("DeviceGuide")) {
            ComponentDTO component = components.get("DeviceGuide");
            DeviceGuideSettings adapter = new DeviceGuideSettings(context);
            adapter.setDeviceGuidesEnabled(component.isEnabled());

            String url = (String)component.getProperty("DeviceGuideUrl");
            adapter.setGuidesUrl(url);
        }
    }
}
