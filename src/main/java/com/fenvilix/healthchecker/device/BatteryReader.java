/*
 * Wraps a context and, on each read, takes a battery reading through a fresh PowerUtils instance.
 */
package com.fenvilix.healthchecker.device;

import android.content.Context;

import com.fenvilix.healthchecker.utils.PowerUtils;

public class BatteryReader {
    private Context context;
    public BatteryReader(Context context) {
        this.context = context;
    }

    public PowerUtils.Reading read(){
        PowerUtils powerUtils = new PowerUtils();

        return powerUtils.getBatteryReading(context);
    }
}
