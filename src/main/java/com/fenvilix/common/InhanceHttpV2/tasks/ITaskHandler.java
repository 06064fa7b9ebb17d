package com.fenvilix.common.InhanceHttpV2.tasks;

/**
 * Told the outcome of a task once it has finished.
 */
public interface ITaskHandler {

    void succeed();

    void fail();
}
