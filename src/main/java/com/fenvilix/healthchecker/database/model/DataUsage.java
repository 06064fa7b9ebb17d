package com.fenvilix.healthchecker.database.model;

import java.util.Date;

/**
 * One row of DATA_USAGE_TABLE. The type's name ("WIFI", "CELL") is the key of the usage stats.
 */
public class DataUsage {
    public enum Type {WIFI, CELL}

    public long id;
    public Type type;
    public Date startTime;
    public Date endTime;
    /** seconds */
    public int duration;
    public long totalSent;
    public long totalReceived;
    public long sentBase;
    public long receivedBase;

    public DataUsage(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
