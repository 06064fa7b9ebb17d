package com.fenvilix.features.base;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.FeatureBase;

/**
 * Primarily for an implementation of a feature that will react to {@link com.fenvilix.common.state.ISettings} state
 */
public abstract class ConfigFeatureBase extends FeatureBase {

    public ConfigFeatureBase(Context context) {
        super(context);
    }

    @Override
    public void initialise() {
        
        // A subclass that overrides initialise without calling super skips initEnabled, as
        // CoreFeature does.
        initEnabled();
    }
    
    @Deprecated
    protected void initEnabled() {

    }

    /**
     * The feature is enabled when its configured state is {@link ConfigFeatureState#ENABLED}
     */
    @Override
    public boolean enabled() {

        return hasState(ConfigFeatureState.ENABLED);
    }

    /**
     * Checks to see if the feature is in a specific state
     */
    public boolean hasState(ConfigFeatureState state) {

        // A null state from getState never equals ENABLED, so enabled() is then false.
        return getState(getConfigFeature()) == state;
    }

    /**
     * Retrieve the current state of a feature
     * Retrieves the state from {@link #settingsAdapter}
     */
    protected ConfigFeatureState getState(ConfigFeature feature) {

        // Subclasses may override this to ignore the configured state. CoreFeature always reports
        // ENABLED.
        return settingsAdapter.getFeatureState(feature);
    }

    /**
     * Define the feature state that controls this feature
     */
    protected abstract ConfigFeature getConfigFeature();
}
