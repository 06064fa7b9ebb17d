package com.fenvilix.healthchecker.database.model;

import java.util.Date;

/**
 * One row of HISTORY_TABLE, e.g. a usage summary as JSON.
 */
public class History {
    public enum Type {SUMMARY}

    public long id;
    public Type type;
    public Date timeStamp;
    public String data;

    public History(Type type) {
        this.type = type;
    }
}
