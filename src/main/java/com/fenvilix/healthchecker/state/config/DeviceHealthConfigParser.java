/*
 * Maps the remote component and feature configuration onto stored diagnostics flags, then reads
 * the crack-detection threshold. All flags are written first through one settings adapter. After
 * that, the DeviceHealth features are scanned again and any crack-detection entry with properties
 * overwrites the stored threshold percentage.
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
 * Device health diagnostics configuration parser.
 *
 */
public class DeviceHealthConfigParser implements IConfigEvent {

  /**
   * The first three names are top-level component keys in the map, and the rest are feature names
   * looked up inside the DeviceHealth component.
   */
  private static final String COMPONENT_DIAL_CALL_CENTRE = "DialCallCentre";
  private static final String COMPONENT_CHATBOT = "ChatBot";
  private static final String COMPONENT_DEVICE_HEALTH = "DeviceHealth";
  private static final String FEATURE_TRADE = "Diagnostics_TradeIn";
  private static final String FEATURE_MIRROR_TEST = "Mirror";
  private static final String FEATURE_BUDDY = "Buddy";
  private static final String FEATURE_CRACK_DETECTION = "Crack_detection_threshold";
  private static final String FEATURE_PIN = "Pin";

  /**
   * @param features a map containing all features for each component
   */
  @Override
  public void onEvent(Context context, Map<String, ComponentDTO> features) {
    // A null or empty map leaves every previously stored setting untouched.
    if(features == null || features.isEmpty()) {
        return;
    }

    DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

    // These two flags depend only on the component's own enabled state, whatever its features say.
    settingsAdapter.setDialCallCentreEnabled(enabled(features, COMPONENT_DIAL_CALL_CENTRE));
    settingsAdapter.setChatBotEnabled(enabled(features, COMPONENT_CHATBOT));
    
    // Each of these needs both the DeviceHealth component and the named feature to be enabled. A
    // missing component or feature stores false.
    settingsAdapter.setTradeEnabled(enabled(features, COMPONENT_DEVICE_HEALTH, FEATURE_TRADE));
    settingsAdapter.setMirrorTestEnabled(enabled(features, COMPONENT_DEVICE_HEALTH, FEATURE_MIRROR_TEST));
    settingsAdapter.setBuddyEnabled(enabled(features, COMPONENT_DEVICE_HEALTH, FEATURE_BUDDY));
    settingsAdapter.setCrackThresholdEnabled(enabled(features, COMPONENT_DEVICE_HEALTH, FEATURE_CRACK_DETECTION));
    settingsAdapter.setPinCheckEnabled(enabled(features, COMPONENT_DEVICE_HEALTH, FEATURE_PIN));

    // The threshold is read whether or not the feature is enabled, and the name is matched
    // ignoring case. So "crack_detection_threshold" stores a value while the enabled check, which
    // compares exactly, stores false.
    if (features.containsKey(COMPONENT_DEVICE_HEALTH)) {
        List<FeatureDTO> deviceHealthFeatures = features.get(COMPONENT_DEVICE_HEALTH).getFeatureDTOs();
        if (deviceHealthFeatures != null) {
            for (FeatureDTO feature : deviceHealthFeatures) {
                if (feature.getFeature().equalsIgnoreCase(FEATURE_CRACK_DETECTION)) {
                    setCrackThresholdValue(context, feature);
                }
            }
        }
    }

  }

  /**
   * Returns true if the component is enabled and the feature is enabled
   */
  private boolean enabled(Map<String, ComponentDTO> features, String component, String feature){

    ComponentDTO componentDTO = features.get(component);
    // A disabled component wins over its features, so an enabled feature under a disabled
    // component still gives false.
    if (componentDTO == null || componentDTO.getFeatureDTOs() == null || !componentDTO.isEnabled()) {
      return false;
    }

    List<FeatureDTO> featureDTOs = componentDTO.getFeatureDTOs();

    for (FeatureDTO dto : featureDTOs) {
      Log.d("ENABLED", dto.getFeature() + " " + dto.isEnabled());
      // The first feature with this exact, case-sensitive name decides the result, and later
      // duplicates are never reached.
      if (dto.getFeature().equals(feature)) {
        return dto.isEnabled();
      }
    }

    return false;
  }

  /**
   * Returns true if the component is enabled
   */
  private boolean enabled(Map<String, ComponentDTO> features, String component){

    ComponentDTO componentDTO = features.get(component);

    // An absent component counts as disabled.
    if (componentDTO != null) {
      return componentDTO.isEnabled();
    }

    return false;
  }

  /**
   * Sets the value of the Crack Threshold feature
   */
  private void setCrackThresholdValue(Context context, FeatureDTO crackDetectionFeature) {
      // A feature without properties leaves the stored threshold unchanged.
      if (crackDetectionFeature.hasProperties()) {

          // The Percentage property is a JSON number (Gson reads it as a Double). A missing value
          // throws NullPointerException.
          float percentage = ((Number) crackDetectionFeature.getProperty("Percentage")).floatValue();

          // A second adapter is made here because this method only receives the context. The write
          // is committed at once.
          DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
          settingsAdapter.setThresholdValue(percentage);

      }
  }

}
