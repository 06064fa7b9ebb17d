package com.fenvilix.healthchecker.stats.dto;

/**
 * Running service counts and their memory (kB); null when no reading gives them.
 */
public class ProcessStats {
    public Integer minProcesses;
    public Integer maxProcesses;
    public Integer avgProcesses;
    public Long minMemory;
    public Long maxMemory;
    public Long avgMemory;
}
