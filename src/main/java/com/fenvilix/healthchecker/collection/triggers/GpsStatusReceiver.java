/*
 * Turns the GPS enabled-changed broadcast into GPS event rows, filling startTime when GPS is
 * enabled and endTime when it is disabled. The LocationListener callbacks have empty bodies, so
 * location updates delivered to this object record nothing.
 */
package com.fenvilix.healthchecker.collection.triggers;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.model.Event;

import java.util.Date;

public class GpsStatusReceiver extends TriggerReceiver implements LocationListener {

    @Override
    protected void onTrigger() {
        Log.d("hc.GpsStatusReceiver", "OnReceive");
        // matches treats the action constant as a regular expression that the whole action must
        // match.
        if (intent.getAction().matches("android.location.GPS_ENABLED_CHANGE")) {
            // A missing enabled extra reads as false, so such a broadcast is logged and stored as
            // a disable.
            if (intent.getBooleanExtra("enabled", false)) {
                    /* The GPS is being enabled - record it as a GPS event. */
                Log.d("hc.GpsStatusReceiver", "GPS enabled");
                Event event = new Event(Event.Type.GPS);
                event.startTime = new Date();
                new EventDao(context).addReading(event);
            } else {
                    /* The GPS is being disabled - record it as a GPS event. */
                Log.d("hc.GpsStatusReceiver", "GPS disabled");
                Event event = new Event(Event.Type.GPS);
                event.endTime = new Date();
                new EventDao(context).addReading(event);
            }
        }
    }

    /**
     * This callback and the three below do nothing.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
