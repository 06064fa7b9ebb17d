package com.fenvilix.common.parsers;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies a device configuration from the server. Each config feature takes the state of the
 * component of the same name (ENABLED, else AVAILABLE when it can be bought, else DISABLED; a
 * feature with no component is DISABLED) and its upsell URL. The features are then re-initialised
 * and IConfigEvent carries the components by name to the features' own parsers.
 */
public class ConfigParser {

	private final Context context;

	public ConfigParser(Context context) {
		this.context = context.getApplicationContext();
	}

	public void parse(ConfigDTO config) {
		parse(config, null);
	}

	public void parse(ConfigDTO config, ITaskHandler handler) {
		if (config == null) {
			if (handler != null) handler.fail();
			return;
		}

		Map<String, ComponentDTO> components = new HashMap<>();
		if (config.getComponents() != null) {
			for (ComponentDTO component : config.getComponents()) {
				if (component != null && component.getName() != null) {
					components.put(component.getName(), component);
				}
			}
		}

		ISettings settings = Hub.getSettings(context);
		for (ConfigFeature feature : ConfigFeature.values()) {
			ComponentDTO component = components.get(feature.name());
			ConfigFeatureState state = ConfigFeatureState.DISABLED;
			if (component != null && component.isEnabled()) {
				state = ConfigFeatureState.ENABLED;
			} else if (component != null && component.isUpsellAvailable()) {
				state = ConfigFeatureState.AVAILABLE;
			}
			settings.setFeatureState(feature, state);
			if (component != null && !TextUtils.isEmpty(component.getUpsellUrl())) {
				settings.setUpsellUrl(feature, component.getUpsellUrl());
			}
		}
		if (!TextUtils.isEmpty(config.getUpsellCardType())) {
			settings.setUpsellCardType(config.getUpsellCardType());
		}
		new PingTimeStamps(context).setSettingsTimestamp(System.currentTimeMillis());

		Hub hub = Hub.getInstance(context);
		hub.initialise();
		hub.events().raiseEvent(IConfigEvent.class, components);

		if (handler != null) handler.succeed();
	}
}
