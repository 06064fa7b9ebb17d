/*
 * Device health feature. When trade mode is enabled in the diagnostics settings, it swaps in trade
 * tests and runs the trade play instead of the base feature's launch.
 */
package com.fenvilix.core.multidevice.features;

import android.content.Context;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.evaluation.tests.TradeTests;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

/**
 * Health feature
 */
public class HealthFeature extends DeviceHealthFeature {

    private DiagnosticsSettingsAdapter settingsAdapter;

    /**
     * Feature constructor
     *
     * @param context - the context
     */
    public HealthFeature(Context context) {
        super(context);
        // Created once per feature; launch consults it on each call to choose the trade path or
        // the basic one.
        settingsAdapter = new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public boolean launch(String... args) {
        //launch trade code
        if (settingsAdapter.tradeEnabled()) {
            // The test provider is set before the play starts, so the session uses trade tests.
            // This path returns true without calling the base launch.
            DiagnosticsSession.get(context).setTestProvider(new TradeTests());
            PlayerActivity.run(context, new TradeFlow().getPlay(context));
            return true;
        }
        // launch basic Test play
        return super.launch(args);
    }
}
