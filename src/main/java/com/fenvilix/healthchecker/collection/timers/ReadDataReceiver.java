/*
 * On each trigger, stores two baseline rows, one for Wi-Fi and one for cellular, each holding the
 * current sent and received byte counters read from DeviceInfoCollector.
 */
package com.fenvilix.healthchecker.collection.timers;

import com.fenvilix.healthchecker.collection.base.TriggerReceiver;
import com.fenvilix.healthchecker.database.dao.DataUsageDao;
import com.fenvilix.healthchecker.database.model.DataUsage;
import com.fenvilix.healthchecker.device.DeviceInfoCollector;

import java.util.Date;

public class ReadDataReceiver extends TriggerReceiver {

    protected void onTrigger() {
        DeviceInfoCollector dic = new DeviceInfoCollector(context);

        DataUsage du = new DataUsage(DataUsage.Type.WIFI);
        du.startTime = new Date();
        du.sentBase = dic.getWifiTxBytes();
        du.receivedBase = dic.getWifiRxBytes();
        DataUsageDao dao = new DataUsageDao(context);
        dao.addReading(du);

        // du is pointed at a new object rather than reused, so the Wi-Fi row already passed to
        // addReading is not overwritten by the cellular values.
        du = new DataUsage(DataUsage.Type.CELL);
        du.startTime = new Date();
        du.sentBase = dic.getCellTxBytes();
        du.receivedBase = dic.getCellRxBytes();
        dao = new DataUsageDao(context);
        dao.addReading(du);
    }
}
