package com.fenvilix.core.datatransfer.lib.stats;

/**
 * One row of the transfer statistics list: a title and its value.
 */
public class StatsItem {

    private String title;
    private String value;

    public StatsItem(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
