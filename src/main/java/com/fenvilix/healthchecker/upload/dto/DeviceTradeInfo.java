/*
 * Gson-mapped trade-in report: device colour, a CompletedQuestionnaire, condition fields for
 * battery, casing, display, buttons and damage held as Strings, and three sensor Booleans. Every
 * field except deviceColour is public and set directly, with no accessors.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceTradeInfo implements Serializable {

    /**
     * Starts as an empty string, so unless something fills it, it is written as "" rather than
     * left out like the null fields.
     */
    @SerializedName("DeviceColour")
    private String deviceColour = "";

    @SerializedName("CompletedQuestionnaire")
    public CompletedQuestionnaire completedQuestionnaire;

    @SerializedName("BatteryCondition")
    public String batteryCondition;

    @SerializedName("Imei")
    public String imei;

    /**
     * Keys that DeviceInfo holds as Booleans, such as BatteryHoldingCharge and ScreenCracked, are
     * Strings here.
     */
    @SerializedName("BatteryHoldingCharge")
    public String batteryHoldingCharge;

    @SerializedName("WifiBroken")
    public String wifiBroken;

    /**
     * Sent as its own key next to BatteryHoldingCharge; the two are set independently.
     */
    @SerializedName("BatteryHoldingCharge_Override")
    public String batteryHoldingCharge_Override;

    @SerializedName("ScreenCracked")
    public String screenCracked;

    @SerializedName("LcdBroken")
    public String lcdBroken;

    @SerializedName("BatteryChargeBroken")
    public String batteryChargeBroken;

    @SerializedName("CellDataBroken")
    public String cellDataBroken;

    @SerializedName("CasingCondition")
    public String casingCondition;

    @SerializedName("DisplayCondition")
    public String displayCondition;

    @SerializedName("ButtonsCondition")
    public String buttonsCondition;

    @SerializedName("MuteButton")
    public String muteButton;

    @SerializedName("HomeButton")
    public String homeButton;

    @SerializedName("VolumeUpButton")
    public String volumeUpButton;

    @SerializedName("VolumeDownButton")
    public String volumeDownButton;

    @SerializedName("PowerButton")
    public String powerButton;

    @SerializedName("Accelerometer")
    public Boolean accelerometer;

    @SerializedName("Gyroscope")
    public Boolean gyroscope;

    @SerializedName("Magnetometer")
    public Boolean magnetometer;
}
