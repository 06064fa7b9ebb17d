package com.fenvilix.healthchecker.utils;

import java.util.Date;

public class MeasurementUtils {

    /**
     * Whole seconds from start to end, e.g. 90500 ms gives 90.
     */
    public static int calcDuration(Date start, Date end) {
        return (int) ((end.getTime() - start.getTime()) / 1000);
    }
}
