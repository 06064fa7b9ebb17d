/*
 * Gson-mapped record of device readings, written under the @SerializedName keys: Imei, Imsi, Meid,
 * locale, MAC, OS and kernel versions, network, screen, battery, storage, CPU and hardware data,
 * plus condition flags. The constructor stamps the time through setTimeStamp, and getWebService
 * names DeviceInfoWS as the upload class for this IData. Two setters unpack nested readings into
 * flat fields: setBatteryInfo takes health and capacity from a PowerUtils.Reading, and
 * setScreenInfo copies brightness and timeout out of a ScreenInfo. Every field is a boxed or
 * reference type, so unset values stay null, and Gson's default settings leave null fields out of
 * the JSON.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.healthchecker.dtos.CpuInfo;
import com.fenvilix.healthchecker.dtos.EntityBase;
import com.fenvilix.healthchecker.dtos.Hardware;
import com.fenvilix.healthchecker.dtos.MacAddress;
import com.fenvilix.healthchecker.dtos.ScreenInfo;
import com.fenvilix.healthchecker.dtos.StorageInfo;
import com.fenvilix.healthchecker.upload.retrofit.DeviceInfoWS;
import com.fenvilix.healthchecker.utils.PowerUtils;

import java.util.Date;
import java.util.List;

public class DeviceInfo extends EntityBase implements IData {
    @SerializedName("Rooted")
    private Boolean rooted;
    @SerializedName("Imei")
    private String imei;
    @SerializedName("Imsi")
    private String imsi;
    @SerializedName("Meid")
    private String meid;
    @SerializedName("Locale")
    private String locale;
    @SerializedName("MacAddress")
    private MacAddress macAddress;
    @SerializedName("OsVersion")
    private String osVersion;
    /**
     * The Java name differs from the key; this value is written and read as AppCount.
     */
    @SerializedName("AppCount")
    private Integer processCount;
    @SerializedName("PhoneNetworkType")
    private String phoneNetworkType;

    @SerializedName("ScreenCracked")
    private Boolean screenCracked;

    /**
     * Held as a String, unlike the Boolean flags beside it, so the JSON carries a string here.
     * CellDataBroken and LcdBroken are Strings too.
     */
    @SerializedName("WifiBroken")
    private String wifiBroken;

    @SerializedName("CellDataBroken")
    private String cellDataBroken;

    @SerializedName("LockScreenSecured")
    private Boolean lockScreenSecured;

    /**
     * These two battery flags are independent Booleans with separate setters, so one may be set
     * while the other stays null.
     */
    @SerializedName("BatteryChargeBroken")
    private Boolean batteryChargeBroken;

    @SerializedName("BatteryHoldingCharge")
    private Boolean batteryHoldingCharge;

    /**
     * Serialised under the shorter key GoogleSignedOut.
     */
    @SerializedName("GoogleSignedOut")
    private Boolean googleAccountSignedOut;

    @SerializedName("LcdBroken")
    private String lcdBroken;

    /**
     * Returns the boxed value, which is null when never set; unboxing that null in a condition
     * throws NullPointerException.
     */
    public Boolean isScreenCracked() {
        return screenCracked;
    }

    public void setScreenCracked(Boolean screenCracked) {
        this.screenCracked = screenCracked;
    }

    public String getCellDataBroken() {
        return cellDataBroken;
    }

    /**
     * Brightness and timeout have no setters of their own. Within this class, only setScreenInfo
     * assigns them.
     */
    public Float getScreenBrightness() {
        return screenBrightness;
    }

    public Integer getScreenTimeout() {
        return screenTimeout;
    }

    /**
     * Copied out of ScreenInfo so that brightness and timeout also appear as top-level keys.
     */
    @SerializedName("ScreenBrightness")
    private Float screenBrightness;

    @SerializedName("ScreenTimeout")
    private Integer screenTimeout;

    @SerializedName("BatteryHealth")
    private String batteryHealth;

    /**
     * batteryHealth and batteryCapacity are assigned together, and within this class only by
     * setBatteryInfo.
     */
    @SerializedName("BatteryCapacity")
    private Float batteryCapacity;


    public String getBatteryHealth() {
        return batteryHealth;
    }

    public Float getBatteryCapacity() {
        return batteryCapacity;
    }


    public String getWifiBroken() {
        return wifiBroken;
    }

    public Boolean getBatteryHoldingCharge() {
        return batteryHoldingCharge;
    }

    public void setBatteryHoldingCharge(Boolean batteryHoldingCharge) {
        this.batteryHoldingCharge = batteryHoldingCharge;
    }

    public Boolean getBatteryChargeBroken() {
        return batteryChargeBroken;
    }


    public void setBatteryChargeBroken(Boolean batteryChargeBroken) {
        this.batteryChargeBroken = batteryChargeBroken;
    }

    public void setWifiBroken(String wifiBroken) {
        this.wifiBroken = wifiBroken;
    }

    public void setCellDataBroken(String cellDataBroken) {
        this.cellDataBroken = cellDataBroken;
    }

    public String getLcdBroken() {
        return lcdBroken;
    }

    public void setLcdBroken(String lcdBroken) {
        this.lcdBroken = lcdBroken;
    }

    public Boolean getLockScreenSecured() {
        return lockScreenSecured;
    }

    public void setLockScreenSecured(Boolean lockScreenSecured) {
        this.lockScreenSecured = lockScreenSecured;
    }

    public Boolean getGoogleAccountSignedOut() {
        return googleAccountSignedOut;
    }

    public void setGoogleAccountSignedOut(Boolean googleAccountSignedOut) {
        this.googleAccountSignedOut = googleAccountSignedOut;
    }

    public Integer getProcessCount() {
        return processCount;
    }

    public void setProcessCount(Integer processCount) {
        this.processCount = processCount;
    }

    /**
     * Reads two fields of the reading, so reading must not be null. The values are taken at call
     * time.
     */
    public void setBatteryInfo(PowerUtils.Reading reading)
    {
        this.batteryHealth = reading.health;
        this.batteryCapacity = reading.capacity;
    }

    public void setRooted(Boolean rooted) {
        this.rooted = rooted;
    }

    public Boolean getRooted() {
        return rooted;
    }

    /**
     * The list setters store the caller's list itself, so later changes to that list show up in
     * what is serialised.
     */
    @SerializedName("Hardware")
    private List<Hardware> hardware;

    @SerializedName("StorageInfo")
    private List<StorageInfo> storageInfo;

    @SerializedName("CpuInfo")
    private CpuInfo cpuInfo;

    @SerializedName("Resolution")
    private String resolution;

    @SerializedName("ScreenInfo")
    private ScreenInfo screenInfo;

    /**
     * Stored as whatever String the caller passes; no format is imposed here.
     */
    @SerializedName("TimeZone")
    private String timeZone;

    @SerializedName("KernelVersion")
    private String kernelVersion;

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getImsi() {
        return imsi;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }

    public String getMeid() {
        return meid;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    public void setMacAddress(MacAddress macAddress) {
        this.macAddress = macAddress;
    }

    public MacAddress getMacAddress() {
        return macAddress;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    @SerializedName("OperatorName")
    private String operatorName;

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorName() {
        return operatorName;
    }

    /**
     * Stamps the moment this object is constructed.
     */
    public DeviceInfo() {
        setTimeStamp(new Date());
    }

    public void setHardware(List<Hardware> hardware) {
        this.hardware = hardware;
    }

    public List<Hardware> getHardware() {
        return hardware;
    }

    public void setStorageInfo(List<StorageInfo> storageInfo) {
        this.storageInfo = storageInfo;
    }

    public List<StorageInfo> getStorageInfo() {
        return storageInfo;
    }

    public void setCpuInfo(CpuInfo cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    public CpuInfo getCpuInfo() {
        return cpuInfo;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getResolution() {
        return resolution;
    }

    /**
     * screenInfo must not be null, because its getters are called at once. The copied brightness
     * and timeout are snapshots and do not follow later changes to that ScreenInfo.
     */
    public void setScreenInfo(ScreenInfo screenInfo) {
        this.screenInfo = screenInfo;
        this.screenBrightness = screenInfo.getScreenBrightness();
        this.screenTimeout = screenInfo.getScreenTimeout();
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setPhoneNetworkType(String phoneNetworkType) {
        this.phoneNetworkType = phoneNetworkType;
    }

    public String getPhoneNetworkType() {
        return phoneNetworkType;
    }

    @Override
    public String getWebService() {
        // Returns the fully qualified class name of DeviceInfoWS as a string, not an instance.
        return DeviceInfoWS.class.getName();
    }
}
