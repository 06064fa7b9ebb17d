/*
 * Starts background diagnostics collection and listens for diagnostics push and config events.
 * initialise creates and activates a DiagnosticsInitializer, then subscribes DiagnosticPushHandler
 * and DiagnosticsConfigParser. shutDown unsubscribes both by class and deactivates the
 * initializer.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.notification.DiagnosticPushHandler;
import com.fenvilix.healthchecker.state.config.DiagnosticsConfigParser;

public class DiagnosticsFeature extends ConfigFeatureBase
{
	public static String ID = ConfigFeature.Diagnostics.toString();

    private DiagnosticsInitializer healthInitializer = null;

    public DiagnosticsFeature(Context context)
	{
        super(context);
	}

	@Override
	public String getFeatureId()
	{
		return ID;
	}

	@Override
	protected ConfigFeature getConfigFeature() {
		return ConfigFeature.Diagnostics;
	}


	@Override
	public void initialise()
	{
        healthInitializer = new DiagnosticsInitializer(context);

        healthInitializer.activate();

		Hub.getInstance(context)
				.events()
				.subscribe(new DiagnosticPushHandler())
				.subscribe(new DiagnosticsConfigParser());
	}

	@Override
	public void shutDown()
	{
		Hub.getInstance(context).events()
                .unSubscribe(DiagnosticPushHandler.class)
                .unSubscribe(DiagnosticsConfigParser.class);

        // The initializer is null if shutDown runs without a prior initialise, and this check
        // skips deactivation in that case.
        if(healthInitializer != null)
        {
            healthInitializer.deactivate();
        }
	}


}
