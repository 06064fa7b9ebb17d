/*
 * On each trigger, reads the battery once and stores the result as a READING row whose type
 * follows the charging flag: CHARGING when charging, DISCHARGING otherwise.
 */
package com.fenvilix.healthchecker.collection.timers;

import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.database.dao.BatteryDao;
import com.fenvilix.healthchecker.database.model.Battery;
import com.fenvilix.healthchecker.utils.PowerUtils;

import java.util.Date;

public class ReadBatteryReceiver extends TriggerReceiver {

        protected void onTrigger() {
            PowerUtils pu = new PowerUtils();
            PowerUtils.Reading r = pu.getBatteryReading(context.getApplicationContext());
            Battery.Type t = r.charging ? Battery.Type.CHARGING : Battery.Type.DISCHARGING;
            Battery batteryLevel = new Battery(t, Battery.Event.READING);
            // Only the start fields are filled, with the current time, voltage and percent; the
            // end fields stay unset.
            batteryLevel.startTime = new Date();
            batteryLevel.voltageStart = r.voltage;
            batteryLevel.levelStart = r.currentPercent;
            BatteryDao batteryDao = new BatteryDao(context);
            batteryDao.addReading(batteryLevel);
        }
    }
