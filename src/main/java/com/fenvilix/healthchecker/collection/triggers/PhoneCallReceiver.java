/*
 * Records CALL events from phone broadcasts. The outgoing-call action stores an OUT start. Other
 * actions are read through their state extra: RINGING stores an IN start, and IDLE stores an end
 * with no direction set. Any other state, and broadcasts without extras or with an empty state,
 * store nothing.
 */
package com.fenvilix.healthchecker.collection.triggers;

import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.model.Event;

import java.util.Date;

public class PhoneCallReceiver extends TriggerReceiver {
    protected void onTrigger() {

        // The comparison ignores case, so the action matches in any capitalisation.
        if (intent.getAction().equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")) {
            Log.d("PhoneCallReceiver", "New outgoing call");

            Event event = new Event(Event.Type.CALL);
            event.state = Event.State.OUT;
            event.startTime = new Date();
            new EventDao(context).addReading(event);
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String state = bundle.getString(TelephonyManager.EXTRA_STATE);
                if (!TextUtils.isEmpty(state)) {
                    Event event = new Event(Event.Type.CALL);

                    // The state is upper-cased before the switch, so ringing or Ringing also
                    // match. Any other value falls through, and the event created above is dropped
                    // without being stored.
                    switch (state.toUpperCase()) {
                        case "RINGING": // TelephonyManager.EXTRA_STATE_RINGING, not a constant in the android-all jar
                            Log.d("PhoneCallReceiver", "New incoming call");
                            event.state = Event.State.IN;
                            event.startTime = new Date();
                            new EventDao(context).addReading(event);
                            break;
                        case "IDLE": // TelephonyManager.EXTRA_STATE_IDLE
                            Log.d("PhoneCallReceiver", "IDLE");
                            event.endTime = new Date();
                            new EventDao(context).addReading(event);
                            break;
                    }
                }
            }
        }
    }
}
