package com.fenvilix.healthchecker.database.model;

import java.util.Date;

/**
 * One row of BATTERY_TABLE: a reading or plug event opens an interval, the next reading closes it.
 */
public class Battery {
    public enum Type {CHARGING, DISCHARGING}

    public enum Event {READING, PLUGGED_IN, PLUGGED_OUT}

    public long id;
    public Type type;
    public Event event;
    public int groupId;
    public Date startTime;
    public Date endTime;
    /** seconds */
    public int duration;
    public Integer levelStart;
    public Integer levelEnd;
    public Integer levelDelta;
    public Integer voltageStart;
    public Integer voltageEnd;
    /** level change per minute, set when a discharging interval is closed */
    public Double dischargeRate;

    public Battery(Type type, Event event) {
        this.type = type;
        this.event = event;
    }
}
