package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A device-health analytics event for the metrics service: the shared metric body (its type) and
 * when it happened.
 */
public class MetricsDto extends com.fenvilix.core.datatransfer.lib.retrofit.dto.MetricsDto {

    @SerializedName("timeStamp")
    private Date timeStamp;

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
