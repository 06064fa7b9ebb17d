/*
 * Keeps WIFI and MOBILE event rows in step with current connectivity on each trigger. Wi-Fi takes
 * precedence: when it is connected, a WIFI start is stored and any open mobile event is closed.
 * Otherwise Wi-Fi is closed, and mobile is started or closed according to its own state.
 */
package com.fenvilix.healthchecker.collection.triggers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.model.Event;

import java.util.Date;

public class DataConnectivityReceiver extends TriggerReceiver {

    protected void onTrigger() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        EventDao dao = new EventDao(context);

        if (networkInfo != null && networkInfo.isConnected()) {
            // Wifi is connected
            Event e = new Event(Event.Type.WIFI);
            // A start row is added on every trigger while Wi-Fi is connected, with no check for an
            // already open WIFI event.
            e.startTime = new Date();
            dao.addReading(e);

            endMobileEvent(dao);
        } else {
            endWifiEvent(dao);

            if (mobileInfo != null && mobileInfo.isConnected()) {
                // Mobile network is connected
                Event e = new Event(Event.Type.MOBILE);
                e.startTime = new Date();
                dao.addReading(e);
            } else {
                endMobileEvent(dao);
            }
        }
    }

    /**
     * Adds an end row only when the latest WIFI row has no endTime. If the latest row is itself an
     * end row, or there are no WIFI rows at all, nothing is added.
     */
    private void endWifiEvent(EventDao dao) {
        Event mostRecent = dao.getLatest(Event.Type.WIFI);

        if (mostRecent != null && mostRecent.endTime == null) {
            Event e = new Event(Event.Type.WIFI);
            e.endTime = new Date();
            dao.addReading(e);
        }
    }

    /**
     * Follows the same rule as endWifiEvent, applied to MOBILE rows.
     */
    private void endMobileEvent(EventDao dao) {
        Event mostRecent = dao.getLatest(Event.Type.MOBILE);

        if (mostRecent != null && mostRecent.endTime == null) {
            Event e = new Event(Event.Type.MOBILE);
            e.endTime = new Date();
            dao.addReading(e);
        }
    }
}
