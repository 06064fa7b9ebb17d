/*
 * On each trigger, samples the battery and stores a Battery row whose type and event both follow
 * the charging flag: charging gives CHARGING with PLUGGED_IN, otherwise DISCHARGING with
 * PLUGGED_OUT.
 */
package com.fenvilix.healthchecker.collection.triggers;

import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.database.dao.BatteryDao;
import com.fenvilix.healthchecker.database.model.Battery;
import com.fenvilix.healthchecker.utils.PowerUtils;

import java.util.Date;

public class PowerConnectionReceiver extends TriggerReceiver {
    String receiverName = "com.fenvilix.healthchecker.PowerConnectionReceiver";

    protected void onTrigger() {
            PowerUtils pu = new PowerUtils();
            PowerUtils.Reading r = pu.getBatteryReading(context);
            Battery.Type t = r.charging ? Battery.Type.CHARGING : Battery.Type.DISCHARGING;
            // The event is derived from the charging flag read here, not from the intent's action.
            Battery.Event e = r.charging ? Battery.Event.PLUGGED_IN : Battery.Event.PLUGGED_OUT;
            Battery batteryPowerEvent = new Battery(t, e);
            // Only the start time, voltage and percent are filled; the end fields stay unset.
            batteryPowerEvent.startTime = new Date();
            batteryPowerEvent.voltageStart = r.voltage;
            batteryPowerEvent.levelStart = r.currentPercent;
            BatteryDao batteryDao = new BatteryDao(context);
            batteryDao.addReading(batteryPowerEvent);
        }
    }
