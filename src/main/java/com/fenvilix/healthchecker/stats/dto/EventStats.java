package com.fenvilix.healthchecker.stats.dto;

/**
 * Count and durations (seconds) of one "TYPE-STATE" event group.
 */
public class EventStats {
    public int count;
    public int total;
    public int min;
    public int max;
    public int avg;
}
