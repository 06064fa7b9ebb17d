package com.fenvilix.healthchecker.stats.dto;

/**
 * Bytes sent and received by one data usage type.
 */
public class DataStats {
    public long sent;
    public long received;
}
