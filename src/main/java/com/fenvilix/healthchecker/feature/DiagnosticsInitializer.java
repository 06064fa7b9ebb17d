/*
 * Starts diagnostics collection once the app counts as activated. activate either starts
 * collection at once, when settings already record activation, or subscribes a listener that
 * starts it on the hub's activation event. startCollection launches InitialCollectionService only
 * while the initialised flag is unset, then starts the timers on each call. deactivate removes the
 * listener and stops the timers. UploadNowCmd is a separate command that triggers immediate
 * uploads.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.healthchecker.collection.services.InitialCollectionService;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.retrofit.DeviceInfoWS;
import com.fenvilix.healthchecker.upload.retrofit.UsageSummaryWS;
import com.fenvilix.healthchecker.utils.TimerConfiguration;

public class DiagnosticsInitializer
{
    Context context;
    TimerConfiguration timerConfiguration;
    DiagnosticsSettingsAdapter settingsAdapter;

    /**
     * The listener is kept in a field so that deactivate can unsubscribe this same instance. Its
     * context parameter is ignored in favor of the stored one.
     */
    IActivationEvent activationListener = new IActivationEvent() {
        @Override
        public void onEvent(Context context) {

            startCollection();
        }
    };

    public DiagnosticsInitializer(Context context)
    {
        this.context = context;
        timerConfiguration = new TimerConfiguration(context);
        this.settingsAdapter = new DiagnosticsSettingsAdapter(context);
    }


    public void activate()
    {

        if (!settingsAdapter.getActivated())
        {
            Hub.getInstance(context)
                    .events()
                    .subscribe(activationListener);
        }
        else
        {
            startCollection();
        }

    }

    private void startCollection()
    {

        // The flag is saved right after the service starts. As long as settings persist, the
        // initial collection therefore runs once even across repeated activations.
        if(!settingsAdapter.getInitialised())
        {
            Intent intent = new Intent(context, InitialCollectionService.class);
            context.startService(intent);
            settingsAdapter.setInitialised(true);
        }

        timerConfiguration.startTimers();
    }

    public void deactivate()
    {
        Hub.getInstance(context).events().unSubscribe(activationListener);
        new TimerConfiguration(context).stopTimers();
    }

    public static  class UploadNowCmd implements ICommand {

        @Override
        public void execute(Context context) {
            UsageSummaryWS.uploadNow(context, false);
            DeviceInfoWS.upload(context); // Sending DeviceInfo on demand
        }
    }
}
