/*
 * Wires push handling into the hub. initialise subscribes to activation events; if settings
 * already show the app activated, it registers with GcmRegistration and subscribes PushHandler
 * straight away, and otherwise that waits for an activation event. shutDown removes both
 * subscriptions.
 */
package com.fenvilix.features.push;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.push.gcm.GcmRegistration;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;

public class PushFeature extends FeatureBase {
    private GcmRegistration push;

    IActivationEvent activationEvent = new IActivationEvent() {
        @Override
        public void onEvent(Context c) {
            registerAndSubscribe();
        }
    };

    PushHandler pushHandler = new PushHandler();

    public PushFeature(Context c) {
        super(c);
    }

    @Override
    public String getFeatureId() {
        return "Push";
    }

    @Override
    public void initialise() {
        // push must be set before activationEvent is subscribed, because that event's handler
        // calls push.register().
        push = new GcmRegistration(context);

        ISettings settings = new SettingsAdapter(context);
        Hub.getInstance(context).events().subscribe(activationEvent);

        if (settings.getActivated()) {
            registerAndSubscribe();
        }
    }

    @Override
    public void shutDown() {
        // unSubscribe returns the events object, which lets both removals chain.
        Hub.getInstance(context).events().unSubscribe(activationEvent).unSubscribe(pushHandler);
    }

    private void registerAndSubscribe () {
        push.register();

        Hub.getInstance(context).events().subscribe(pushHandler);
    }
}
