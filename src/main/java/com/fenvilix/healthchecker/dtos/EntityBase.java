package com.fenvilix.healthchecker.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * What every uploaded device record carries: the device's tag code, when it was taken and the
 * device's make and model.
 */
public class EntityBase implements Serializable {
    @SerializedName("TagCode")
    private String tagCode;

    @SerializedName("TimeStamp")
    private Date timeStamp;

    @SerializedName("Make")
    private String make;

    @SerializedName("Model")
    private String model;

    public String getTagCode() {
        return tagCode;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
