package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

/**
 * Reads the battery from the sticky ACTION_BATTERY_CHANGED broadcast and the BatteryManager
 * properties. A value the device doesn't report stays null.
 */
public class PowerUtils {

    public static class Reading {
        public boolean charging;
        /** 0..100 */
        public Integer currentPercent;
        /** the raw level, out of the reported scale */
        public Integer currentLevel;
        /** mV */
        public Integer voltage;
        /** CHARGING, DISCHARGING, NOT_CHARGING, FULL or UNKNOWN */
        public String status;
        /** GOOD, OVERHEAT, DEAD, OVER_VOLTAGE, FAILURE, COLD or UNKNOWN */
        public String health;
        public String technology;
        /** degrees Celsius */
        public Float temp;
        /** full capacity in mAh, estimated from the charge left and the percent */
        public Float capacity;
        /** charge left in mAh */
        public Integer capacitymAh;
        public Integer averagemA;
        public Integer instantmA;
        public Long remainingnWh;
        public Boolean powerSaveMode;
    }

    public Reading getBatteryReading(Context context) {
        Reading reading = new Reading();
        Intent battery = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                reading.currentLevel = level;
                reading.currentPercent = Math.round(level * 100f / scale);
            }
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            reading.status = statusName(status);
            reading.charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            reading.health = healthName(battery.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN));
            reading.technology = battery.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
            if (battery.hasExtra(BatteryManager.EXTRA_VOLTAGE)) {
                reading.voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            }
            if (battery.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
                reading.temp = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (manager != null) {
                Integer chargeMicroAh = property(manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER));
                if (chargeMicroAh != null) {
                    reading.capacitymAh = chargeMicroAh / 1000;
                    if (reading.currentPercent != null && reading.currentPercent > 0) {
                        reading.capacity = chargeMicroAh / 1000f * 100f / reading.currentPercent;
                    }
                }
                Integer average = property(manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE));
                reading.averagemA = average == null ? null : average / 1000;
                Integer now = property(manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW));
                reading.instantmA = now == null ? null : now / 1000;
                long energy = manager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
                reading.remainingnWh = energy == Long.MIN_VALUE || energy == 0 ? null : energy;
            }
            PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (power != null) {
                reading.powerSaveMode = power.isPowerSaveMode();
            }
        }
        return reading;
    }

    /**
     * Unsupported properties read as Integer.MIN_VALUE (or 0 on older releases).
     */
    private static Integer property(int value) {
        return value == Integer.MIN_VALUE || value == 0 ? null : value;
    }

    private static String statusName(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "CHARGING";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "DISCHARGING";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "NOT_CHARGING";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "FULL";
            default:
                return "UNKNOWN";
        }
    }

    private static String healthName(int health) {
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                return "GOOD";
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                return "OVERHEAT";
            case BatteryManager.BATTERY_HEALTH_DEAD:
                return "DEAD";
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                return "OVER_VOLTAGE";
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                return "FAILURE";
            case BatteryManager.BATTERY_HEALTH_COLD:
                return "COLD";
            default:
                return "UNKNOWN";
        }
    }
}
