package com.fenvilix.healthchecker.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Screen settings: brightness is 0..1 and the timeout is in seconds.
 */
public class ScreenInfo implements Serializable {
    @SerializedName("ScreenResolution")
    private String screenResolution;

    @SerializedName("ScreenType")
    private String screenType;

    @SerializedName("ScreenBrightness")
    private Float screenBrightness;

    @SerializedName("ScreenBrightnessMode")
    private String screenBrightnessMode;

    @SerializedName("ScreenTimeout")
    private Integer screenTimeout;

    @SerializedName("StayOnWhilePluggedIn")
    private String stayOnWhilePluggedIn;

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setScreenType(String screenType) {
        this.screenType = screenType;
    }

    public Float getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(Float screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public void setScreenBrightnessMode(String screenBrightnessMode) {
        this.screenBrightnessMode = screenBrightnessMode;
    }

    public Integer getScreenTimeout() {
        return screenTimeout;
    }

    public void setScreenTimeout(Integer screenTimeout) {
        this.screenTimeout = screenTimeout;
    }

    public void setStayOnWhilePluggedIn(String stayOnWhilePluggedIn) {
        this.stayOnWhilePluggedIn = stayOnWhilePluggedIn;
    }
}
