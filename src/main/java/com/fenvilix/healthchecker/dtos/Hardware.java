package com.fenvilix.healthchecker.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One piece of hardware the device has: a feature, a sensor or a camera.
 */
public class Hardware implements Serializable {
    @SerializedName("Type")
    private String type;

    @SerializedName("HardwareType")
    private HardwareType hardwareType;

    @SerializedName("Manufacturer")
    private String manufacturer;

    public void setType(String type) {
        this.type = type;
    }

    public void setHardwareType(HardwareType hardwareType) {
        this.hardwareType = hardwareType;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
}
