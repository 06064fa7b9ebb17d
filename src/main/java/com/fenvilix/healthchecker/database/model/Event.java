package com.fenvilix.healthchecker.database.model;

import java.util.Date;

/**
 * One row of EVENT_TABLE: a start opens the event and an end-only reading closes it. Stats are
 * keyed "TYPE-STATE", e.g. "SCREEN-NONE" or "CALL-IN".
 */
public class Event {
    public enum Type {CALL, BLUETOOTH, WIFI, MOBILE, GPS, SCREEN}

    public enum State {NONE, IN, OUT}

    public long id;
    public Type type;
    public State state = State.NONE;
    public Date startTime;
    public Date endTime;
    /** seconds */
    public int duration;

    public Event(Type type) {
        this.type = type;
    }
}
