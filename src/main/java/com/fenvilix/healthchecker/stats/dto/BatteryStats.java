package com.fenvilix.healthchecker.stats.dto;

/**
 * Battery figures up to a time; a figure stays null when no stored row gives it.
 */
public class BatteryStats {
    public Integer chargeCount;
    public Integer totalChargeTime;
    public Integer minChargeTime;
    public Integer maxChargeTime;
    public Integer avgChargeTime;
    public Integer minLevel;
    public Integer maxLevel;
    public Integer avgLevel;
    public Integer chargeAvgDelta;
    public Integer dischargeAvgDelta;
    public Integer averageCapacity;
}
