/*
 * Keeps the core feature running regardless of configuration. initialise starts CoreService and
 * subscribes a PingReceiver to hub events, and shutDown unsubscribes a PingReceiver. getState
 * always reports ENABLED, so the inherited enabled() is true whatever the settings hold.
 */
package com.fenvilix.features.core;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.ping.PingReceiver;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.services.CoreService;

public class CoreFeature extends ConfigFeatureBase {
    public static String ID = "Core";

    @Override
    public String getFeatureId() {
        return ID;
    }

    public CoreFeature(Context context) {
        super(context);
    }

    @Override
    protected ConfigFeature getConfigFeature() {
        return ConfigFeature.Core;
    }

    @Override
    public void initialise() {

        // Overrides the base initialise without calling super, so the base initEnabled hook
        // doesn't run.
        context.startService(new Intent(context, CoreService.class));

        Hub.getInstance(context).events().subscribe(new PingReceiver());
    }

    @Override
    public void shutDown() {

        Hub.getInstance(context).events().unSubscribe(new PingReceiver());
    }

    @Override
    protected ConfigFeatureState getState(ConfigFeature feature) {

        return ConfigFeatureState.ENABLED;
    }
}
