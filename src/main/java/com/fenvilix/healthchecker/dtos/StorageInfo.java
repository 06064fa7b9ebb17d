package com.fenvilix.healthchecker.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One storage volume: its total and used bytes when read.
 */
public class StorageInfo implements Serializable {
    @SerializedName("Type")
    private String type;

    @SerializedName("SizeBytes")
    private long sizeBytes;

    @SerializedName("UsedBytes")
    private long usedBytes;

    @SerializedName("TimeStamp")
    private Date timeStamp;

    public void setType(String type) {
        this.type = type;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public void setUsedBytes(long usedBytes) {
        this.usedBytes = usedBytes;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
