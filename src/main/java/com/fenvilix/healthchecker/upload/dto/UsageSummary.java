package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.Gson;
import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.healthchecker.upload.retrofit.UsageSummaryWS;

import java.util.Date;

/**
 * The daily usage summary and the merged test results. Every field is boxed: null means "not
 * known", and DiagnosticsSession merges only the non-null fields of a partial summary.
 */
public class UsageSummary implements IData {
    private Date timeStamp;
    private String brandId;
    private String make;
    private String model;
    private String carrier;
    private String operatorName;
    private String imei;
    private Integer storageCapacity;
    private Float storageUsed;
    private Integer photographsTaken;
    private Integer videosRecorded;
    private Boolean lowMemory;
    private Long lowMemThreshold;
    private Long ramSize;
    private Long ramAvailable;
    private Long uptimeMinutes;
    private Integer bluetoothConnectionCount;
    private Integer bluetoothTotalConnectedTime;
    private Integer bluetoothAverageConnectedTime;
    private Integer screenOnCount;
    private Integer screenTotalTime;
    private Integer screenAverageTime;
    private Integer screenMinTime;
    private Integer screenMaxTime;
    private Integer gpsOnCount;
    private Integer gpsTotalTime;
    private Integer gpsAverageTime;
    private Integer gpsMinTime;
    private Integer gpsMaxTime;
    private Integer wifiOnCount;
    private Integer wifiTotalTime;
    private Integer wifiAverageTime;
    private Integer wifiMinTime;
    private Integer wifiMaxTime;
    private Integer cellDataOnCount;
    private Integer cellDataTotalTime;
    private Integer cellDataAverageTime;
    private Integer cellDataMinTime;
    private Integer cellDataMaxTime;
    private Integer inboundCallCount;
    private Integer inboundCallTotalTime;
    private Integer inboundCallAverageTime;
    private Integer inboundCallMinTime;
    private Integer inboundCallMaxTime;
    private Integer outboundCallCount;
    private Integer outboundCallTotalTime;
    private Integer outboundCallAverageTime;
    private Integer outboundCallMinTime;
    private Integer outboundCallMaxTime;
    private Long wifiDataSent;
    private Long wifiDataReceived;
    private Long cellDataSent;
    private Long cellDataReceived;
    private Integer batteryChargeCount;
    private Integer batteryChargeTotalTime;
    private Integer batteryChargeMinTime;
    private Integer batteryChargeMaxTime;
    private Integer batteryChargeAverageTime;
    private Integer batteryMinLevel;
    private Integer batteryMaxLevel;
    private Integer batteryAverageLevel;
    private Integer batteryChargeAverageDelta;
    private Integer batteryDischargeAverageDelta;
    private Integer batteryEstimatedCapacity;
    private Float screenBrightness;
    private Integer screenTimeout;
    private String batteryHealth;
    private String batteryStatus;
    private String batteryTechnology;
    private Float batteryCapacity;
    private Float batteryTemp;
    private Integer batteryAveragemA;
    private Integer batteryCapacitymAh;
    private Integer batteryCurrentLevel;
    private Integer batteryCurrentPercent;
    private Integer batteryInstantmA;
    private Integer batteryVoltage;
    private Long batteryRemainingnWh;
    private Boolean batteryCharging;
    private Boolean powerSaveMode;
    private Integer runningProcessCountMin;
    private Integer runningProcessCountMax;
    private Integer runningProcessCountAverage;
    private Long memoryUsageMin;
    private Long memoryUsageMax;
    private Long memoryUsageAverage;
    private Boolean googleAccountSignedOut;
    private Boolean lockScreenSecured;
    private Boolean batteryChargeBroken;
    private Boolean batteryHoldingCharge;
    private Boolean batteryHoldingCharge_Override;
    private Boolean screenCracked;
    private String wifiBroken;
    private String cellDataBroken;
    private String lcdBroken;
    private Boolean accelerometeFunctional;
    private Boolean gyroscopeFunctional;
    private Boolean magnetometerFunctional;
    private String powerButtonFunctional;
    private String homeButtonFunctional;
    private String volumeUpButtonFunctional;
    private String volumeDownButtonFunctional;
    private String muteButtonFunctional;

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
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

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public Integer getStorageCapacity() {
        return storageCapacity;
    }

    public void setStorageCapacity(Integer storageCapacity) {
        this.storageCapacity = storageCapacity;
    }

    public Float getStorageUsed() {
        return storageUsed;
    }

    public void setStorageUsed(Float storageUsed) {
        this.storageUsed = storageUsed;
    }

    public Integer getPhotographsTaken() {
        return photographsTaken;
    }

    public void setPhotographsTaken(Integer photographsTaken) {
        this.photographsTaken = photographsTaken;
    }

    public Integer getVideosRecorded() {
        return videosRecorded;
    }

    public void setVideosRecorded(Integer videosRecorded) {
        this.videosRecorded = videosRecorded;
    }

    public Boolean getLowMemory() {
        return lowMemory;
    }

    public void setLowMemory(Boolean lowMemory) {
        this.lowMemory = lowMemory;
    }

    public Long getLowMemThreshold() {
        return lowMemThreshold;
    }

    public void setLowMemThreshold(Long lowMemThreshold) {
        this.lowMemThreshold = lowMemThreshold;
    }

    public Long getRamSize() {
        return ramSize;
    }

    public void setRamSize(Long ramSize) {
        this.ramSize = ramSize;
    }

    public Long getRamAvailable() {
        return ramAvailable;
    }

    public void setRamAvailable(Long ramAvailable) {
        this.ramAvailable = ramAvailable;
    }

    public Long getUptimeMinutes() {
        return uptimeMinutes;
    }

    public void setUptimeMinutes(Long uptimeMinutes) {
        this.uptimeMinutes = uptimeMinutes;
    }

    public Integer getBluetoothConnectionCount() {
        return bluetoothConnectionCount;
    }

    public void setBluetoothConnectionCount(Integer bluetoothConnectionCount) {
        this.bluetoothConnectionCount = bluetoothConnectionCount;
    }

    public Integer getBluetoothTotalConnectedTime() {
        return bluetoothTotalConnectedTime;
    }

    public void setBluetoothTotalConnectedTime(Integer bluetoothTotalConnectedTime) {
        this.bluetoothTotalConnectedTime = bluetoothTotalConnectedTime;
    }

    public Integer getBluetoothAverageConnectedTime() {
        return bluetoothAverageConnectedTime;
    }

    public void setBluetoothAverageConnectedTime(Integer bluetoothAverageConnectedTime) {
        this.bluetoothAverageConnectedTime = bluetoothAverageConnectedTime;
    }

    public Integer getScreenOnCount() {
        return screenOnCount;
    }

    public void setScreenOnCount(Integer screenOnCount) {
        this.screenOnCount = screenOnCount;
    }

    public Integer getScreenTotalTime() {
        return screenTotalTime;
    }

    public void setScreenTotalTime(Integer screenTotalTime) {
        this.screenTotalTime = screenTotalTime;
    }

    public Integer getScreenAverageTime() {
        return screenAverageTime;
    }

    public void setScreenAverageTime(Integer screenAverageTime) {
        this.screenAverageTime = screenAverageTime;
    }

    public Integer getScreenMinTime() {
        return screenMinTime;
    }

    public void setScreenMinTime(Integer screenMinTime) {
        this.screenMinTime = screenMinTime;
    }

    public Integer getScreenMaxTime() {
        return screenMaxTime;
    }

    public void setScreenMaxTime(Integer screenMaxTime) {
        this.screenMaxTime = screenMaxTime;
    }

    public Integer getGPSOnCount() {
        return gpsOnCount;
    }

    public void setGPSOnCount(Integer gpsOnCount) {
        this.gpsOnCount = gpsOnCount;
    }

    public Integer getGPSTotalTime() {
        return gpsTotalTime;
    }

    public void setGPSTotalTime(Integer gpsTotalTime) {
        this.gpsTotalTime = gpsTotalTime;
    }

    public Integer getGPSAverageTime() {
        return gpsAverageTime;
    }

    public void setGPSAverageTime(Integer gpsAverageTime) {
        this.gpsAverageTime = gpsAverageTime;
    }

    public Integer getGPSMinTime() {
        return gpsMinTime;
    }

    public void setGPSMinTime(Integer gpsMinTime) {
        this.gpsMinTime = gpsMinTime;
    }

    public Integer getGPSMaxTime() {
        return gpsMaxTime;
    }

    public void setGPSMaxTime(Integer gpsMaxTime) {
        this.gpsMaxTime = gpsMaxTime;
    }

    public Integer getWifiOnCount() {
        return wifiOnCount;
    }

    public void setWifiOnCount(Integer wifiOnCount) {
        this.wifiOnCount = wifiOnCount;
    }

    public Integer getWifiTotalTime() {
        return wifiTotalTime;
    }

    public void setWifiTotalTime(Integer wifiTotalTime) {
        this.wifiTotalTime = wifiTotalTime;
    }

    public Integer getWifiAverageTime() {
        return wifiAverageTime;
    }

    public void setWifiAverageTime(Integer wifiAverageTime) {
        this.wifiAverageTime = wifiAverageTime;
    }

    public Integer getWifiMinTime() {
        return wifiMinTime;
    }

    public void setWifiMinTime(Integer wifiMinTime) {
        this.wifiMinTime = wifiMinTime;
    }

    public Integer getWifiMaxTime() {
        return wifiMaxTime;
    }

    public void setWifiMaxTime(Integer wifiMaxTime) {
        this.wifiMaxTime = wifiMaxTime;
    }

    public Integer getCellDataOnCount() {
        return cellDataOnCount;
    }

    public void setCellDataOnCount(Integer cellDataOnCount) {
        this.cellDataOnCount = cellDataOnCount;
    }

    public Integer getCellDataTotalTime() {
        return cellDataTotalTime;
    }

    public void setCellDataTotalTime(Integer cellDataTotalTime) {
        this.cellDataTotalTime = cellDataTotalTime;
    }

    public Integer getCellDataAverageTime() {
        return cellDataAverageTime;
    }

    public void setCellDataAverageTime(Integer cellDataAverageTime) {
        this.cellDataAverageTime = cellDataAverageTime;
    }

    public Integer getCellDataMinTime() {
        return cellDataMinTime;
    }

    public void setCellDataMinTime(Integer cellDataMinTime) {
        this.cellDataMinTime = cellDataMinTime;
    }

    public Integer getCellDataMaxTime() {
        return cellDataMaxTime;
    }

    public void setCellDataMaxTime(Integer cellDataMaxTime) {
        this.cellDataMaxTime = cellDataMaxTime;
    }

    public Integer getInboundCallCount() {
        return inboundCallCount;
    }

    public void setInboundCallCount(Integer inboundCallCount) {
        this.inboundCallCount = inboundCallCount;
    }

    public Integer getInboundCallTotalTime() {
        return inboundCallTotalTime;
    }

    public void setInboundCallTotalTime(Integer inboundCallTotalTime) {
        this.inboundCallTotalTime = inboundCallTotalTime;
    }

    public Integer getInboundCallAverageTime() {
        return inboundCallAverageTime;
    }

    public void setInboundCallAverageTime(Integer inboundCallAverageTime) {
        this.inboundCallAverageTime = inboundCallAverageTime;
    }

    public Integer getInboundCallMinTime() {
        return inboundCallMinTime;
    }

    public void setInboundCallMinTime(Integer inboundCallMinTime) {
        this.inboundCallMinTime = inboundCallMinTime;
    }

    public Integer getInboundCallMaxTime() {
        return inboundCallMaxTime;
    }

    public void setInboundCallMaxTime(Integer inboundCallMaxTime) {
        this.inboundCallMaxTime = inboundCallMaxTime;
    }

    public Integer getOutboundCallCount() {
        return outboundCallCount;
    }

    public void setOutboundCallCount(Integer outboundCallCount) {
        this.outboundCallCount = outboundCallCount;
    }

    public Integer getOutboundCallTotalTime() {
        return outboundCallTotalTime;
    }

    public void setOutboundCallTotalTime(Integer outboundCallTotalTime) {
        this.outboundCallTotalTime = outboundCallTotalTime;
    }

    public Integer getOutboundCallAverageTime() {
        return outboundCallAverageTime;
    }

    public void setOutboundCallAverageTime(Integer outboundCallAverageTime) {
        this.outboundCallAverageTime = outboundCallAverageTime;
    }

    public Integer getOutboundCallMinTime() {
        return outboundCallMinTime;
    }

    public void setOutboundCallMinTime(Integer outboundCallMinTime) {
        this.outboundCallMinTime = outboundCallMinTime;
    }

    public Integer getOutboundCallMaxTime() {
        return outboundCallMaxTime;
    }

    public void setOutboundCallMaxTime(Integer outboundCallMaxTime) {
        this.outboundCallMaxTime = outboundCallMaxTime;
    }

    public Long getWifiDataSent() {
        return wifiDataSent;
    }

    public void setWifiDataSent(Long wifiDataSent) {
        this.wifiDataSent = wifiDataSent;
    }

    public Long getWifiDataReceived() {
        return wifiDataReceived;
    }

    public void setWifiDataReceived(Long wifiDataReceived) {
        this.wifiDataReceived = wifiDataReceived;
    }

    public Long getCellDataSent() {
        return cellDataSent;
    }

    public void setCellDataSent(Long cellDataSent) {
        this.cellDataSent = cellDataSent;
    }

    public Long getCellDataReceived() {
        return cellDataReceived;
    }

    public void setCellDataReceived(Long cellDataReceived) {
        this.cellDataReceived = cellDataReceived;
    }

    public Integer getBatteryChargeCount() {
        return batteryChargeCount;
    }

    public void setBatteryChargeCount(Integer batteryChargeCount) {
        this.batteryChargeCount = batteryChargeCount;
    }

    public Integer getBatteryChargeTotalTime() {
        return batteryChargeTotalTime;
    }

    public void setBatteryChargeTotalTime(Integer batteryChargeTotalTime) {
        this.batteryChargeTotalTime = batteryChargeTotalTime;
    }

    public Integer getBatteryChargeMinTime() {
        return batteryChargeMinTime;
    }

    public void setBatteryChargeMinTime(Integer batteryChargeMinTime) {
        this.batteryChargeMinTime = batteryChargeMinTime;
    }

    public Integer getBatteryChargeMaxTime() {
        return batteryChargeMaxTime;
    }

    public void setBatteryChargeMaxTime(Integer batteryChargeMaxTime) {
        this.batteryChargeMaxTime = batteryChargeMaxTime;
    }

    public Integer getBatteryChargeAverageTime() {
        return batteryChargeAverageTime;
    }

    public void setBatteryChargeAverageTime(Integer batteryChargeAverageTime) {
        this.batteryChargeAverageTime = batteryChargeAverageTime;
    }

    public Integer getBatteryMinLevel() {
        return batteryMinLevel;
    }

    public void setBatteryMinLevel(Integer batteryMinLevel) {
        this.batteryMinLevel = batteryMinLevel;
    }

    public Integer getBatteryMaxLevel() {
        return batteryMaxLevel;
    }

    public void setBatteryMaxLevel(Integer batteryMaxLevel) {
        this.batteryMaxLevel = batteryMaxLevel;
    }

    public Integer getBatteryAverageLevel() {
        return batteryAverageLevel;
    }

    public void setBatteryAverageLevel(Integer batteryAverageLevel) {
        this.batteryAverageLevel = batteryAverageLevel;
    }

    public Integer getBatteryChargeAverageDelta() {
        return batteryChargeAverageDelta;
    }

    public void setBatteryChargeAverageDelta(Integer batteryChargeAverageDelta) {
        this.batteryChargeAverageDelta = batteryChargeAverageDelta;
    }

    public Integer getBatteryDischargeAverageDelta() {
        return batteryDischargeAverageDelta;
    }

    public void setBatteryDischargeAverageDelta(Integer batteryDischargeAverageDelta) {
        this.batteryDischargeAverageDelta = batteryDischargeAverageDelta;
    }

    public Integer getBatteryEstimatedCapacity() {
        return batteryEstimatedCapacity;
    }

    public void setBatteryEstimatedCapacity(Integer batteryEstimatedCapacity) {
        this.batteryEstimatedCapacity = batteryEstimatedCapacity;
    }

    public Float getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(Float screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public Integer getScreenTimeout() {
        return screenTimeout;
    }

    public void setScreenTimeout(Integer screenTimeout) {
        this.screenTimeout = screenTimeout;
    }

    public String getBatteryHealth() {
        return batteryHealth;
    }

    public void setBatteryHealth(String batteryHealth) {
        this.batteryHealth = batteryHealth;
    }

    public String getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(String batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public String getBatteryTechnology() {
        return batteryTechnology;
    }

    public void setBatteryTechnology(String batteryTechnology) {
        this.batteryTechnology = batteryTechnology;
    }

    public Float getBatteryCapacity() {
        return batteryCapacity;
    }

    public void setBatteryCapacity(Float batteryCapacity) {
        this.batteryCapacity = batteryCapacity;
    }

    public Float getBatteryTemp() {
        return batteryTemp;
    }

    public void setBatteryTemp(Float batteryTemp) {
        this.batteryTemp = batteryTemp;
    }

    public Integer getBatteryAveragemA() {
        return batteryAveragemA;
    }

    public void setBatteryAveragemA(Integer batteryAveragemA) {
        this.batteryAveragemA = batteryAveragemA;
    }

    public Integer getBatteryCapacitymAh() {
        return batteryCapacitymAh;
    }

    public void setBatteryCapacitymAh(Integer batteryCapacitymAh) {
        this.batteryCapacitymAh = batteryCapacitymAh;
    }

    public Integer getBatteryCurrentLevel() {
        return batteryCurrentLevel;
    }

    public void setBatteryCurrentLevel(Integer batteryCurrentLevel) {
        this.batteryCurrentLevel = batteryCurrentLevel;
    }

    public Integer getBatteryCurrentPercent() {
        return batteryCurrentPercent;
    }

    public void setBatteryCurrentPercent(Integer batteryCurrentPercent) {
        this.batteryCurrentPercent = batteryCurrentPercent;
    }

    public Integer getBatteryInstantmA() {
        return batteryInstantmA;
    }

    public void setBatteryInstantmA(Integer batteryInstantmA) {
        this.batteryInstantmA = batteryInstantmA;
    }

    public Integer getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(Integer batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public Long getBatteryRemainingnWh() {
        return batteryRemainingnWh;
    }

    public void setBatteryRemainingnWh(Long batteryRemainingnWh) {
        this.batteryRemainingnWh = batteryRemainingnWh;
    }

    public Boolean getBatteryCharging() {
        return batteryCharging;
    }

    public void setBatteryCharging(Boolean batteryCharging) {
        this.batteryCharging = batteryCharging;
    }

    public Boolean getPowerSaveMode() {
        return powerSaveMode;
    }

    public void setPowerSaveMode(Boolean powerSaveMode) {
        this.powerSaveMode = powerSaveMode;
    }

    public Integer getRunningProcessCountMin() {
        return runningProcessCountMin;
    }

    public void setRunningProcessCountMin(Integer runningProcessCountMin) {
        this.runningProcessCountMin = runningProcessCountMin;
    }

    public Integer getRunningProcessCountMax() {
        return runningProcessCountMax;
    }

    public void setRunningProcessCountMax(Integer runningProcessCountMax) {
        this.runningProcessCountMax = runningProcessCountMax;
    }

    public Integer getRunningProcessCountAverage() {
        return runningProcessCountAverage;
    }

    public void setRunningProcessCountAverage(Integer runningProcessCountAverage) {
        this.runningProcessCountAverage = runningProcessCountAverage;
    }

    public Long getMemoryUsageMin() {
        return memoryUsageMin;
    }

    public void setMemoryUsageMin(Long memoryUsageMin) {
        this.memoryUsageMin = memoryUsageMin;
    }

    public Long getMemoryUsageMax() {
        return memoryUsageMax;
    }

    public void setMemoryUsageMax(Long memoryUsageMax) {
        this.memoryUsageMax = memoryUsageMax;
    }

    public Long getMemoryUsageAverage() {
        return memoryUsageAverage;
    }

    public void setMemoryUsageAverage(Long memoryUsageAverage) {
        this.memoryUsageAverage = memoryUsageAverage;
    }

    public Boolean getGoogleAccountSignedOut() {
        return googleAccountSignedOut;
    }

    public void setGoogleAccountSignedOut(Boolean googleAccountSignedOut) {
        this.googleAccountSignedOut = googleAccountSignedOut;
    }

    public Boolean getLockScreenSecured() {
        return lockScreenSecured;
    }

    public void setLockScreenSecured(Boolean lockScreenSecured) {
        this.lockScreenSecured = lockScreenSecured;
    }

    public Boolean getBatteryChargeBroken() {
        return batteryChargeBroken;
    }

    public void setBatteryChargeBroken(Boolean batteryChargeBroken) {
        this.batteryChargeBroken = batteryChargeBroken;
    }

    public Boolean getBatteryHoldingCharge() {
        return batteryHoldingCharge;
    }

    public void setBatteryHoldingCharge(Boolean batteryHoldingCharge) {
        this.batteryHoldingCharge = batteryHoldingCharge;
    }

    public Boolean getBatteryHoldingCharge_Override() {
        return batteryHoldingCharge_Override;
    }

    public void setBatteryHoldingCharge_Override(Boolean batteryHoldingCharge_Override) {
        this.batteryHoldingCharge_Override = batteryHoldingCharge_Override;
    }

    public Boolean isScreenCracked() {
        return screenCracked;
    }

    public void setScreenCracked(Boolean screenCracked) {
        this.screenCracked = screenCracked;
    }

    public String getWifiBroken() {
        return wifiBroken;
    }

    public void setWifiBroken(String wifiBroken) {
        this.wifiBroken = wifiBroken;
    }

    public String getCellDataBroken() {
        return cellDataBroken;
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

    public Boolean getAccelerometeFunctional() {
        return accelerometeFunctional;
    }

    public void setAccelerometeFunctional(Boolean accelerometeFunctional) {
        this.accelerometeFunctional = accelerometeFunctional;
    }

    public Boolean getGyroscopeFunctional() {
        return gyroscopeFunctional;
    }

    public void setGyroscopeFunctional(Boolean gyroscopeFunctional) {
        this.gyroscopeFunctional = gyroscopeFunctional;
    }

    public Boolean getMagnetometerFunctional() {
        return magnetometerFunctional;
    }

    public void setMagnetometerFunctional(Boolean magnetometerFunctional) {
        this.magnetometerFunctional = magnetometerFunctional;
    }

    public String getPowerButtonFunctional() {
        return powerButtonFunctional;
    }

    public void setPowerButtonFunctional(String powerButtonFunctional) {
        this.powerButtonFunctional = powerButtonFunctional;
    }

    public String getHomeButtonFunctional() {
        return homeButtonFunctional;
    }

    public void setHomeButtonFunctional(String homeButtonFunctional) {
        this.homeButtonFunctional = homeButtonFunctional;
    }

    public String getVolumeUpButtonFunctional() {
        return volumeUpButtonFunctional;
    }

    public void setVolumeUpButtonFunctional(String volumeUpButtonFunctional) {
        this.volumeUpButtonFunctional = volumeUpButtonFunctional;
    }

    public String getVolumeDownButtonFunctional() {
        return volumeDownButtonFunctional;
    }

    public void setVolumeDownButtonFunctional(String volumeDownButtonFunctional) {
        this.volumeDownButtonFunctional = volumeDownButtonFunctional;
    }

    public String getMuteButtonFunctional() {
        return muteButtonFunctional;
    }

    public void setMuteButtonFunctional(String muteButtonFunctional) {
        this.muteButtonFunctional = muteButtonFunctional;
    }

    @Override
    public String getWebService() {
        return UsageSummaryWS.class.getName();
    }

    /**
     * The summary as JSON, as it is kept in the history table.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
