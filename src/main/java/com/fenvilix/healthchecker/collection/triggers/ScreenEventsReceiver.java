/*
 * Stores SCREEN events from the app's screen-on and screen-off actions and from a baseline action,
 * and also clears a pending power-button wait in the diagnostics session. The baseline action is
 * rewritten on the intent itself, so it can flow into the screen-on branch below.
 */
package com.fenvilix.healthchecker.collection.triggers;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.model.Event;
import com.fenvilix.healthchecker.session.DiagnosticsSession;

import java.util.Date;

public class ScreenEventsReceiver extends TriggerReceiver {

    @Override
    protected void onTrigger() {
        Log.d("hc.ScreenEventsReceiver", intent.getAction());
        // When the DeviceHealth feature is enabled and the session is waiting, the power button is
        // marked as received and the wait is ended. This runs for any action, before the action is
        // checked.
        if (configState.getFeatureState(ConfigFeature.DeviceHealth).equals(ConfigFeatureState.ENABLED) && DiagnosticsSession.get(context).isWaitingForPowerButton()) {
            DiagnosticsSession.get(context).setHasReceivedPowerButton(true);
            DiagnosticsSession.get(context).setWaitingForPowerButton(false);
        }
        // A baseline broadcast is treated as a screen on event when the screen is currently on.
        if (intent.getAction().equals("com.fenvilix.diagnostics.BASELINE")) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Versions above Lollipop use isInteractive, older ones use isScreenOn. If the screen
            // is off, the action stays as the baseline, and neither branch below stores anything.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? pm.isInteractive() : pm.isScreenOn()) {
                intent.setAction("com.fenvilix.SCREEN_ON");
            }
        }

        // SCREEN_ON fills only startTime and SCREEN_OFF fills only endTime; any other action
        // stores nothing.
        if (intent.getAction().equals("com.fenvilix.SCREEN_ON")) {
            Event event = new Event(Event.Type.SCREEN);
            event.startTime = new Date();
            new EventDao(context).addReading(event);
        } else if (intent.getAction().equals("com.fenvilix.SCREEN_OFF")) {
            Event event = new Event(Event.Type.SCREEN);
            event.endTime = new Date();
            new EventDao(context).addReading(event);
        }
    }
}
