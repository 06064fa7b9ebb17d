/*
 * Launches the device health check in trade mode by installing a TradeBackgroundTestProvider on
 * the diagnostics session and then starting the player on the trade flow's play.
 */
package com.fenvilix.core.features;

import android.content.Context;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

public class InhanceDeviceHealthFeature extends DeviceHealthFeature
{
	public InhanceDeviceHealthFeature(Context context)
	{
		super(context);
	}

	/**
	 * launch health checker play and show results
	 */
	@Override
	public boolean launch(String... args)
	{
        // The provider is set before the play starts, so the session already holds it when the
        // play begins; launch then always reports true.
        DiagnosticsSession.get(context).setTestProvider(new TradeBackgroundTestProvider());

        PlayerActivity.run(context, new TradeFlow().getPlay(context));

		return true;
	}
}
