package com.fenvilix.healthchecker.database.model;

import java.util.Date;

/**
 * One snapshot of running services: their count and the summed memory (kB) of their processes.
 */
public class ProcessReading {
    public long id;
    public Date timeStamp;
    public Integer processCount;
    public Long memory;
}
