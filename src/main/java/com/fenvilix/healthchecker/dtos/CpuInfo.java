package com.fenvilix.healthchecker.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CpuInfo implements Serializable {
    @SerializedName("CpuSpeed")
    private long cpuSpeed;

    @SerializedName("CpuType")
    private String cpuType;

    @SerializedName("NumOfCores")
    private int numOfCores;

    @SerializedName("SpeedUnit")
    private SpeedUnits speedUnit;

    public void setCpuSpeed(long cpuSpeed) {
        this.cpuSpeed = cpuSpeed;
    }

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public void setNumOfCores(int numOfCores) {
        this.numOfCores = numOfCores;
    }

    public void setSpeedUnit(SpeedUnits speedUnit) {
        this.speedUnit = speedUnit;
    }
}
