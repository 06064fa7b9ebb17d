/*
 * Turns the Diagnostics component's features into three cutoff-enabled flags and up to three
 * integer cutoffs. The flags are always written first. The cutoff values are then parsed from each
 * matching feature's "Time" string property and stored with apply, unlike the flags, which are
 * committed.
 */
package com.fenvilix.healthchecker.state.config;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.FeatureDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.List;
import java.util.Map;

/**
 * Diagnostics configuration parser.
 * 
 */
public class DiagnosticsConfigParser implements IConfigEvent {

	//	Component keys:
	private static final String COMPONENT_DIAGNOSTICS = "Diagnostics";
	/**
	 * Despite the prefix, these are feature names inside the Diagnostics component, not map keys.
	 */
	private static final String COMPONENT_DATA_UPTIME = "DataUptime";
	private static final String COMPONENT_MIN_PERCENTAGE = "BatteryMinPercentage";
	private static final String COMPONENT_BATTERY_UPTIME = "BatteryUptime";

	/**
	 * 
	 * @param features a map containing all features for each component
	 */
	@Override
	public void onEvent(Context context, Map<String, ComponentDTO> features) {
		// Only null stops early. An empty map still passes through and stores false for all three
		// flags.
		if(features == null) {
			return;
		}
		
		DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
		
		// Because the flags are written before the component lookup, a missing Diagnostics
		// component still resets them to false.
		settingsAdapter.setDataReadingCutoffEnabled(enabled(features, COMPONENT_DIAGNOSTICS, COMPONENT_DATA_UPTIME));
		settingsAdapter.setBatteryPercentageCutoffEnabled(enabled(features, COMPONENT_DIAGNOSTICS, COMPONENT_MIN_PERCENTAGE));
		settingsAdapter.setBatteryUptimeCutoffEnabled(enabled(features, COMPONENT_DIAGNOSTICS, COMPONENT_BATTERY_UPTIME));

		ComponentDTO componentDTO = features.get(COMPONENT_DIAGNOSTICS);
		// Without the component, earlier stored cutoff values stay as they were.
		if(componentDTO == null) {
			return;
		}
		List<FeatureDTO> featureDTOs = componentDTO.getFeatureDTOs();

		if(featureDTOs == null) {
			return;
		}

		//	Extract each feature
		for (FeatureDTO dto : featureDTOs) {

			// Data Uptime
			if(dto.getFeature().equalsIgnoreCase(COMPONENT_DATA_UPTIME)
                    && !(dto.getProperty("Time") == null)) {
                // "Time" must be a String holding an integer: "30" stores 30. A non-numeric value
                // throws NumberFormatException. A stored -1 reads back as null, because the
                // adapter uses -1 as its unset marker.
                settingsAdapter.setDataReadingCutoff(Integer.parseInt((String)dto.getProperty("Time")));
				// Each feature matches at most one name, so the remaining checks are skipped.
				continue;
			}

			// Battery Minimum Percentage
			if(dto.getFeature().equalsIgnoreCase(COMPONENT_MIN_PERCENTAGE)
                    && !(dto.getProperty("Time") == null)) {
                // This feature also reads its value from the "Time" property key.
                settingsAdapter.setBatteryPercentageCutoff(Integer.parseInt((String) dto.getProperty("Time")));
				continue;
			}

            // Battery Uptime
            if(dto.getFeature().equalsIgnoreCase(COMPONENT_BATTERY_UPTIME)
                    && !(dto.getProperty("Time") == null)) {
                settingsAdapter.setBatteryUptimeCutoff(Integer.parseInt((String)dto.getProperty("Time")));
                continue;
            }

		}
		
	}

    /**
     * Returns true if the component is enabled and the feature is enabled
     */
    private boolean enabled(Map<String, ComponentDTO> features, String component, String feature){

        ComponentDTO componentDTO = features.get(component);
        // A disabled or feature-less component gives false before any feature is inspected.
        if (componentDTO == null || componentDTO.getFeatureDTOs() == null || !componentDTO.isEnabled()) {
            return false;
        }

        List<FeatureDTO> featureDTOs = componentDTO.getFeatureDTOs();

        for (FeatureDTO dto : featureDTOs) {
            Log.d("ENABLED", dto.getFeature() + " " + dto.isEnabled());
            // The name match is exact and case-sensitive, unlike the case-insensitive value
            // matching above, and the first match wins.
            if (dto.getFeature().equals(feature)) {
                return dto.isEnabled();
            }
        }

        return false;
    }

}
