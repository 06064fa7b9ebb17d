/*
 * Records Bluetooth being switched on or off as BLUETOOTH events. Turning on fills only startTime,
 * and turning off fills only endTime.
 */
package com.fenvilix.healthchecker.collection.triggers;

import android.bluetooth.BluetoothAdapter;

import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.model.Event;

import java.util.Date;

public class BluetoothStateReceiver extends TriggerReceiver {
    protected void onTrigger() {
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // A missing extra yields ERROR. ERROR, like the turning-on and turning-off states,
            // matches no case, so no event is stored for it.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            Event event = new Event(Event.Type.BLUETOOTH);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    event.endTime = new Date();
                    new EventDao(context).addReading(event);
                    break;
                case BluetoothAdapter.STATE_ON:
                    event.startTime = new Date();
                    new EventDao(context).addReading(event);
                    break;
            }
        }
    }
}
