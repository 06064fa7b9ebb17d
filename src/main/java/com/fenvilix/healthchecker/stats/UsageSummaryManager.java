/*
 * Builds a device usage summary: a UsageSummary gets a reference time and is then filled with
 * device identity, internal storage use, media counts, event, data, battery and process statistics
 * from the DAOs, RAM figures, phone identity, account and lock-screen state, connectivity and
 * battery checks, and uptime. Both create overloads hand a time-stamped summary to
 * populateSummary, which runs the add helpers and checks one after another on the same object.
 * addMedia and the DAO helpers read the summary's timestamp, so it must be set before
 * populateSummary runs. Separately, createSensorListeners reports accelerometer, gyroscope and
 * magnetometer test results to TestResultBus from one-shot listeners and from a ten-second timeout
 * on the main thread.
 */
package com.fenvilix.healthchecker.stats;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.device.BatteryReader;
import com.fenvilix.healthchecker.device.DeviceInfoCollector;
import com.fenvilix.healthchecker.database.dao.BatteryDao;
import com.fenvilix.healthchecker.database.dao.DataUsageDao;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.dao.ProcessDao;
import com.fenvilix.healthchecker.dtos.ScreenInfo;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.dto.BatteryStats;
import com.fenvilix.healthchecker.stats.dto.DataStats;
import com.fenvilix.healthchecker.stats.dto.EventStats;
import com.fenvilix.healthchecker.stats.dto.ProcessStats;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.utils.MediaUtils;
import com.fenvilix.healthchecker.utils.PowerUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

/**
 * Holds no instance fields, so every method works only from its arguments and system services, and
 * an instance can be shared or created per call.
 */
public class UsageSummaryManager {
    /**
     * These strings are map keys for the stats produced by EventDao and DataUsageDao. addEvents
     * and addDataUsage copy an entry only when containsKey finds the exact string, so a key
     * spelled differently in the DAO leaves those summary fields untouched.
     */
    public static final String MOBILE_STATS = "MOBILE-NONE";
    public static final String GPS_STATS = "GPS-NONE";
    public static final String SCREEN_STATS = "SCREEN-NONE";
    public static final String BLUETOOTH_STATS = "BLUETOOTH-NONE";
    public static final String CALL_IN_STATS = "CALL-IN";
    public static final String CALL_OUT_STATS = "CALL-OUT";
    public static final String WIFI_STATS = "WIFI-NONE";
    /**
     * The two keys below index the data-usage map from DataUsageDao; the keys above index the
     * event map from EventDao.
     */
    public static final String WIFI_USAGE_STATS = "WIFI";
    public static final String MOBILE_USAGE_STATS = "CELL";

    public UsageSummaryManager() {
    }

    /**
     * Uses the current time as the reference point for all windowed statistics.
     */
    public UsageSummary create(Context context) {
        return create(context, new Date());
    }

    /**
     * The timestamp is set before populating because addMedia and every DAO query derive their
     * time window from it.
     */
    public UsageSummary create(Context context, Date timestamp){
        UsageSummary summary = new UsageSummary();
        summary.setTimeStamp(timestamp);
        return populateSummary(context, summary);
    }

    /**
     * Fills the given summary in place and returns the same object. A summary without a timestamp
     * fails with a NullPointerException in addMedia. An exception in any step, such as the storage
     * parse below, aborts the whole call, leaving the summary partly filled.
     */
    public UsageSummary populateSummary(Context context, UsageSummary usageSummary) {
        usageSummary.setBrandId(Hub.getSettings(context).getBrandId());
        usageSummary.setMake(DeviceUtils.getDeviceManufacturer());
        usageSummary.setModel(DeviceUtils.getDeviceModel());
        usageSummary.setCarrier(DeviceUtils.getNetworkOperator(context));

        // The storage string is turned into a whole number by stripping "GB": for example "32GB"
        // becomes "32" and then 32. Any other format makes parseInt throw NumberFormatException.
        String deviceStorage = StorageUtils.getStorage();
        int storage = Integer.parseInt(deviceStorage.replace("GB", ""));
        usageSummary.setStorageCapacity(storage);
        // Both sizes are longs, so the cast to double keeps the ratio from truncating to 0. For
        // example, 16 GB free of 64 GB gives 1 - 0.25 = 0.75. A total of zero gives NaN or
        // negative infinity instead of an exception.
        float percentUsed = (float) (1.0 - (double) freeStorageInternal() / totalStorageInternal());
        // Scales the used fraction to a percentage, so 0.75 is stored as 75. It comes from the
        // data partition, while the capacity above comes from StorageUtils.
        usageSummary.setStorageUsed(percentUsed * 100);

        addMedia(context, usageSummary);
        addEvents(context, usageSummary);
        addDataUsage(context, usageSummary);
        addBatteryStats(context, usageSummary);
        addProcessStats(context, usageSummary);
        addRamInfo(context, usageSummary);
        usageSummary.setOperatorName(getOperatorName(context));
        usageSummary.setImei(getImeiOrMeid(context));
        usageSummary.setGoogleAccountSignedOut(isGoogleAccountSignedOut(context));
        usageSummary.setLockScreenSecured(isLockScreenSecured(context));
        usageSummary.setWifiBroken(isWifiBroken(context));
        usageSummary.setCellDataBroken(isCellDataBroken(context));
        usageSummary.setBatteryChargeBroken(isBatteryChargeBroken(context));
        usageSummary.setBatteryHoldingCharge(isBatteryHoldingCharge(context));
        usageSummary.setUptimeMinutes(uptimeMinutes());
        return usageSummary;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressWarnings("deprecation")
    private long totalStorageInternal(){
        // Total size of the data partition is block count times block size. Despite its name,
        // availableBlocks here holds the total block count.
        StatFs data = new StatFs(Environment.getDataDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long availableBlocks = data.getBlockCountLong();
            long blockSize = data.getBlockSizeLong();
            return blockSize * availableBlocks;
        } else {
            int availableBlocks = data.getBlockCount();
            int blockSize = data.getBlockSize();
            // Before API 18 only int getters exist, so the count is widened to long before
            // multiplying. Without that, 16,000,000 blocks of 4096 bytes, which is 65,536,000,000,
            // would overflow int.
            return ((long) availableBlocks * blockSize);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressWarnings("deprecation")
    private long freeStorageInternal(){
        // Free space counts only blocks available to applications, times block size, using the
        // same long widening as the total on older APIs.
        StatFs data = new StatFs(Environment.getDataDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long availableBlocks = data.getAvailableBlocksLong();
            long blockSize = data.getBlockSizeLong();
            return availableBlocks * blockSize;
        } else {
            int availableBlocks = data.getAvailableBlocks();
            int blockSize = data.getBlockSize();
            return ((long) availableBlocks * blockSize);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressWarnings("deprecation")
    private long totalStorageExternal(){
        // Same total-size computation as for the data partition, applied to the external storage
        // directory.
        StatFs data = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long availableBlocks = data.getBlockCountLong();
            long blockSize = data.getBlockSizeLong();
            return blockSize * availableBlocks;
        } else {
            int availableBlocks = data.getBlockCount();
            int blockSize = data.getBlockSize();
            return ((long) availableBlocks * blockSize);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @SuppressWarnings("deprecation")
    private long freeStorageExternal(){
        // Same free-space computation as for the data partition, applied to the external storage
        // directory.
        StatFs data = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long availableBlocks = data.getAvailableBlocksLong();
            long blockSize = data.getBlockSizeLong();
            return availableBlocks * blockSize;
        } else {
            int availableBlocks = data.getAvailableBlocks();
            int blockSize = data.getBlockSize();
            return ((long) availableBlocks * blockSize);
        }
    }

    private void addMedia(Context context, UsageSummary usageSummary) {
        // The window is the 24 hours ending at the summary timestamp: 24 * 60 * 60 * 1000 =
        // 86,400,000 ms, which still fits in int before it is subtracted from the long time.
        Date start = new Date(usageSummary.getTimeStamp().getTime() - (24 * 60 * 60 * 1000));
        usageSummary.setPhotographsTaken(new MediaUtils().getImageCount(context, start, usageSummary.getTimeStamp()));
        usageSummary.setVideosRecorded(new MediaUtils().getVideoCount(context, start, usageSummary.getTimeStamp()));
    }

    private void addEvents(Context context, UsageSummary usageSummary) {
        // createStats is keyed by the summary timestamp. A null map skips every event field, and a
        // missing key leaves that group at whatever UsageSummary already holds.
        EventDao eventDao = new EventDao(context);
        HashMap<String, EventStats> stats = eventDao.createStats(usageSummary.getTimeStamp());
        if (stats != null) {
            if (stats.containsKey(BLUETOOTH_STATS)) {
                // Only count, total and average are copied for Bluetooth. The other event groups
                // below also copy min and max.
                EventStats bluetoothStats = stats.get(BLUETOOTH_STATS);
                usageSummary.setBluetoothConnectionCount(bluetoothStats.count);
                usageSummary.setBluetoothTotalConnectedTime(bluetoothStats.total);
                usageSummary.setBluetoothAverageConnectedTime(bluetoothStats.avg);
            }
            if (stats.containsKey(SCREEN_STATS)) {
                EventStats screenStats = stats.get(SCREEN_STATS);
                usageSummary.setScreenOnCount(screenStats.count);
                usageSummary.setScreenTotalTime(screenStats.total);
                usageSummary.setScreenAverageTime(screenStats.avg);
                usageSummary.setScreenMinTime(screenStats.min);
                usageSummary.setScreenMaxTime(screenStats.max);
            }
            if (stats.containsKey(GPS_STATS)) {
                EventStats gpsStats = stats.get(GPS_STATS);
                usageSummary.setGPSOnCount(gpsStats.count);
                usageSummary.setGPSTotalTime(gpsStats.total);
                usageSummary.setGPSAverageTime(gpsStats.avg);
                usageSummary.setGPSMinTime(gpsStats.min);
                usageSummary.setGPSMaxTime(gpsStats.max);
            }
            if (stats.containsKey(CALL_IN_STATS)) {
                EventStats inStats = stats.get(CALL_IN_STATS);
                usageSummary.setInboundCallCount(inStats.count);
                usageSummary.setInboundCallTotalTime(inStats.total);
                usageSummary.setInboundCallAverageTime(inStats.avg);
                usageSummary.setInboundCallMinTime(inStats.min);
                usageSummary.setInboundCallMaxTime(inStats.max);
            }
            if (stats.containsKey(CALL_OUT_STATS)) {
                EventStats outStats = stats.get(CALL_OUT_STATS);
                usageSummary.setOutboundCallCount(outStats.count);
                usageSummary.setOutboundCallTotalTime(outStats.total);
                usageSummary.setOutboundCallAverageTime(outStats.avg);
                usageSummary.setOutboundCallMinTime(outStats.min);
                usageSummary.setOutboundCallMaxTime(outStats.max);
            }
            if (stats.containsKey(WIFI_STATS)) {
                EventStats wifiStats = stats.get(WIFI_STATS);
                usageSummary.setWifiOnCount(wifiStats.count);
                usageSummary.setWifiTotalTime(wifiStats.total);
                usageSummary.setWifiAverageTime(wifiStats.avg);
                usageSummary.setWifiMinTime(wifiStats.min);
                usageSummary.setWifiMaxTime(wifiStats.max);
            }
            if (stats.containsKey(MOBILE_STATS)) {
                EventStats cellDataStats = stats.get(MOBILE_STATS);
                usageSummary.setCellDataOnCount(cellDataStats.count);
                usageSummary.setCellDataTotalTime(cellDataStats.total);
                usageSummary.setCellDataAverageTime(cellDataStats.avg);
                usageSummary.setCellDataMinTime(cellDataStats.min);
                usageSummary.setCellDataMaxTime(cellDataStats.max);
            }
        }
    }

    private void addDataUsage(Context context, UsageSummary usageSummary) {
        DataUsageDao dataUsageDao = new DataUsageDao(context);
        // The map is used directly. Each of the WIFI and CELL entries, when present, supplies a
        // sent and a received figure.
        HashMap<String, DataStats> dataUsage = dataUsageDao.createStats(usageSummary.getTimeStamp());
        if (dataUsage.containsKey(WIFI_USAGE_STATS)) {
            DataStats wifiStats = dataUsage.get(WIFI_USAGE_STATS);
            usageSummary.setWifiDataSent(wifiStats.sent);
            usageSummary.setWifiDataReceived(wifiStats.received);
        }
        if (dataUsage.containsKey(MOBILE_USAGE_STATS)) {
            DataStats cellStats = dataUsage.get(MOBILE_USAGE_STATS);
            usageSummary.setCellDataSent(cellStats.sent);
            usageSummary.setCellDataReceived(cellStats.received);
        }
    }

    private void addBatteryStats(Context context, UsageSummary usageSummary) {
        BatteryDao batteryDao = new BatteryDao(context);
        BatteryStats batteryStats = batteryDao.createStats(usageSummary.getTimeStamp());
        // The aggregated history is copied only when the DAO returns stats. Screen brightness and
        // timeout are read inside this block, so they also stay unset when there are no battery
        // stats.
        if (batteryStats != null) {
            usageSummary.setBatteryChargeCount(batteryStats.chargeCount);
            usageSummary.setBatteryChargeTotalTime(batteryStats.totalChargeTime);
            usageSummary.setBatteryChargeMinTime(batteryStats.minChargeTime);
            usageSummary.setBatteryChargeMaxTime(batteryStats.maxChargeTime);
            usageSummary.setBatteryChargeAverageTime(batteryStats.avgChargeTime);

            usageSummary.setBatteryMinLevel(batteryStats.minLevel);
            usageSummary.setBatteryMaxLevel(batteryStats.maxLevel);
            usageSummary.setBatteryAverageLevel(batteryStats.avgLevel);

            usageSummary.setBatteryChargeAverageDelta(batteryStats.chargeAvgDelta);
            usageSummary.setBatteryDischargeAverageDelta(batteryStats.dischargeAvgDelta);
            usageSummary.setBatteryEstimatedCapacity(batteryStats.averageCapacity);

            DeviceInfoCollector deviceInfoCollector = new DeviceInfoCollector(context);
            ScreenInfo screenInfo = deviceInfoCollector.getScreenInfo();
            usageSummary.setScreenBrightness(screenInfo.getScreenBrightness());
            usageSummary.setScreenTimeout(screenInfo.getScreenTimeout());
        }

        // A live battery reading is taken whatever the DAO returned, so these fields are filled on
        // every call.
        PowerUtils.Reading reading = new BatteryReader(context).read();
        usageSummary.setBatteryHealth(reading.health);
        usageSummary.setBatteryCapacity(reading.capacity);
        usageSummary.setBatteryAveragemA(reading.averagemA);
        usageSummary.setBatteryCapacitymAh(reading.capacitymAh);
        usageSummary.setBatteryCharging(reading.charging);
        usageSummary.setBatteryCurrentLevel(reading.currentLevel);
        usageSummary.setBatteryCurrentPercent(reading.currentPercent);
        usageSummary.setBatteryInstantmA(reading.instantmA);
        usageSummary.setBatteryRemainingnWh(reading.remainingnWh);
        usageSummary.setBatteryStatus(reading.status);
        usageSummary.setBatteryVoltage(reading.voltage);
        usageSummary.setBatteryTechnology(reading.technology);
        usageSummary.setBatteryTemp(reading.temp);
        usageSummary.setPowerSaveMode(reading.powerSaveMode);
    }

    private void addRamInfo(Context context, UsageSummary usageSummary) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed MemoryInfo object. The lowMemory flag and threshold
        // reflect the system's view at this moment.
        activityManager.getMemoryInfo(memoryInfo);
        usageSummary.setLowMemory(memoryInfo.lowMemory);
        usageSummary.setLowMemThreshold(memoryInfo.threshold);
        // totalMem exists only from API 16. On older devices the RAM size field keeps its previous
        // value, while available RAM is still set.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            usageSummary.setRamSize(memoryInfo.totalMem);
        }
        usageSummary.setRamAvailable(memoryInfo.availMem);
    }

    private void addProcessStats(Context context, UsageSummary usageSummary) {
        ProcessDao processDao = new ProcessDao(context);
        // Process counts and memory use for the period ending at the timestamp. A null result
        // leaves all six fields unchanged.
        ProcessStats processStats = processDao.createStats(usageSummary.getTimeStamp());
        if (processStats != null) {
            usageSummary.setRunningProcessCountMin(processStats.minProcesses);
            usageSummary.setRunningProcessCountMax(processStats.maxProcesses);
            usageSummary.setRunningProcessCountAverage(processStats.avgProcesses);

            usageSummary.setMemoryUsageMin(processStats.minMemory);
            usageSummary.setMemoryUsageMax(processStats.maxMemory);
            usageSummary.setMemoryUsageAverage(processStats.avgMemory);
        }
    }

    /**
     * Each sensor counts as working once it delivers any event within ten seconds. Its listener
     * reports STATE_PASSED and sets the matching flag on the summary, and the timeout reports
     * STATE_FAILED for every flag still null. The result arrives asynchronously, after this method
     * returns.
     */
    public void createSensorListeners(Context context, final UsageSummary usageSummary){
        // The manager sits in a final one-element array so the anonymous listeners and runnables
        // can reach it.
        final SensorManager[] sensorManager = {(SensorManager) context.getSystemService(Context.SENSOR_SERVICE)};
        // getDefaultSensor returns null on a device without that sensor. Registering with a null
        // sensor delivers no events, so that sensor is left to the timeout's failure report.
        Sensor accelerometer = sensorManager[0].getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = sensorManager[0].getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        Sensor compass = sensorManager[0].getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both delayed tasks run on the main thread whatever thread calls this method.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // sensors that have not reported within the delay are marked as failed
        mainHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // A null flag means no event reached that listener before the 10,000 ms delay
                // expired. This check is posted before the unregister task with the same delay, so
                // it runs first.
                if (usageSummary.getAccelerometeFunctional() == null) {
                    TestResult testResult = new TestResult(TestResultType.DEVICE_ACCELEROMETER);
                    testResult.setState("STATE_FAILED");
                    TestResultBus.onTestResult(testResult);
                }
                if (usageSummary.getGyroscopeFunctional() == null) {
                    TestResult testResult = new TestResult(TestResultType.DEVICE_GYROSCOPE);
                    testResult.setState("STATE_FAILED");
                    TestResultBus.onTestResult(testResult);
                }
                if (usageSummary.getMagnetometerFunctional() == null) {
                    TestResult testResult = new TestResult(TestResultType.DEVICE_MAGNETOMETER);
                    testResult.setState("STATE_FAILED");
                    TestResultBus.onTestResult(testResult);
                }
            }
        }, 10000);

        SensorEventListener compassListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The first event of any value counts as a pass. The listener then unregisters
                // itself, so each sensor reports at most one pass.
                TestResult testResult = new TestResult(TestResultType.DEVICE_MAGNETOMETER);
                testResult.setState("STATE_PASSED");
                TestResultBus.onTestResult(testResult);
                usageSummary.setMagnetometerFunctional(true);
                sensorManager[0].unregisterListener(this);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        SensorEventListener accelerometerListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                TestResult testResult = new TestResult(TestResultType.DEVICE_ACCELEROMETER);
                testResult.setState("STATE_PASSED");
                TestResultBus.onTestResult(testResult);
                usageSummary.setAccelerometeFunctional(true);
                sensorManager[0].unregisterListener(this);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        SensorEventListener gyroscopeListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                TestResult testResult = new TestResult(TestResultType.DEVICE_GYROSCOPE);
                testResult.setState("STATE_PASSED");
                TestResultBus.onTestResult(testResult);
                usageSummary.setGyroscopeFunctional(true);
                sensorManager[0].unregisterListener(this);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        // SENSOR_DELAY_FASTEST asks for the highest event rate so the first event, and with it the
        // pass, arrives as soon as possible.
        sensorManager[0].registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager[0].registerListener(gyroscopeListener, gyroscope, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager[0].registerListener(compassListener, compass, SensorManager.SENSOR_DELAY_FASTEST);

        // listeners still registered when the delay ends are released
        final SensorEventListener[] listeners = {accelerometerListener, gyroscopeListener, compassListener};
        mainHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                for (SensorEventListener listener : listeners) {
                    sensorManager[0].unregisterListener(listener);
                }
            }
        }, 10000);
    }

    /**
     * Returns null when GET_ACCOUNTS is not granted, false as soon as an account of type
     * "com.google" is found, and true otherwise, including when the device has no accounts at all.
     */
    public Boolean isGoogleAccountSignedOut(Context context) {
        Boolean isGoogle = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            // get all account list
            AccountManager accountManager = AccountManager.get(context);
            final Account[] accounts = accountManager.getAccounts();

            for (Account account : accounts) {
                final String type = account.type;

                Log.d("Account", account.name + " : " + account.type);

                // a Google account is signed in
                if (type.equals("com.google")) {
                    isGoogle = false;
                    break;
                }
            }

            if (isGoogle == null) {
                isGoogle = true;
            }
        }
        return isGoogle;
    }

    /**
     * Each call builds a new BatteryReader, so every caller gets its own fresh reading.
     */
    public PowerUtils.Reading getBatteryInfo(Context context){
        BatteryReader mBatteryReader = new BatteryReader(context);
        return mBatteryReader.read();
    }

    /**
     * The result is false when the status is CHARGING or FULL, and null in every other case,
     * including an empty status. This method never returns true.
     */
    public Boolean isBatteryChargeBroken(Context context){
        Boolean isCharging = null;
        PowerUtils.Reading reading = getBatteryInfo(context);
        if (!TextUtils.isEmpty(reading.status) && (reading.status.equals("CHARGING") || reading.status.equals("FULL"))) {
            isCharging = false;
        }
        return isCharging;
    }

    /**
     * Returns null unless both cutoffs are configured. Otherwise it compares only the current
     * percent with the level cutoff: with a cutoff of 20, a reading of 35 gives true, while 15 or
     * a null percent gives false. The uptime cutoff only gates the check.
     */
    private Boolean isBatteryHoldingCharge(Context context){
        Boolean batteryOk = null;
        DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
        Integer battLevelCutoff = adapter.getBatteryPercentageCutoff();
        Integer battUptimeCuttoff = adapter.getBatteryUptimeCutoff();
        Math.round(SystemClock.uptimeMillis() / 3.6E06);
        if (battLevelCutoff != null && battUptimeCuttoff != null) {
            PowerUtils.Reading reading = getBatteryInfo(context);
            if (reading.currentPercent != null && reading.currentPercent >= battLevelCutoff) {
                batteryOk = true;
            } else {
                batteryOk = false;
            }
        }
        return batteryOk;
    }

    private long uptimeMinutes(){
        // Whole minutes by integer division, so 125,000 ms gives 2. uptimeMillis does not advance
        // while the device is in deep sleep.
        return SystemClock.uptimeMillis() / 60000;
    }

    /**
     * Returns "FALSE" or "UNKNOWN", never "TRUE". An active or connecting Wi-Fi network counts as
     * working. Failing that, any traffic on wlan0 since boot also counts as working. Counters that
     * are unreadable, and so read as 0, give "UNKNOWN".
     */
    private String isWifiBroken(Context context){

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if(isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
            return "FALSE";
        }

        return (getWifiRX() + getWifiTX()) > 0 ? "FALSE" : "UNKNOWN";
    }

    /**
     * Same decision as for Wi-Fi, using the active mobile network and then the mobile traffic
     * counters. From API 24, TrafficStats returns -1 for each unsupported counter, so -1 + -1 = -2
     * is not above zero and gives "UNKNOWN".
     */
    private String isCellDataBroken(Context context){

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if(isConnected && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
            return "FALSE";
        }

        return (getMobileRX() + getMobileTX()) > 0 ? "FALSE" : "UNKNOWN";
    }

    /**
     * From API 23 the check is isDeviceSecure. On API 16 to 22 it is isKeyguardSecure. Older
     * devices always report false.
     */
    private boolean isLockScreenSecured(Context context) {
        boolean isSecured = false;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Requires API 23 or higher.
            isSecured = keyguardManager.isDeviceSecure();
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            isSecured =  keyguardManager.isKeyguardSecure();
        }

        return isSecured;
    }

    private long getWifiTX(){
        // Reads the cumulative byte counter of the wlan0 interface. A device without that
        // interface yields 0.
        return readTrafficFile("/sys/class/net/wlan0/statistics/tx_bytes");
    }

    private long getWifiRX(){
        return readTrafficFile("/sys/class/net/wlan0/statistics/rx_bytes");
    }

    private long getMobileTX(){
        // Before API 24 the mobile total is the sum of the rmnet0 and ppp0 counters. Whichever
        // file is missing adds 0, so one present interface still gives its count.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return TrafficStats.getMobileTxBytes();
        } else {
            return (readTrafficFile("/sys/class/net/rmnet0/statistics/tx_bytes") + readTrafficFile("/sys/class/net/ppp0/statistics/tx_bytes"));
        }
    }

    private long getMobileRX(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return TrafficStats.getMobileRxBytes();
        } else {
            return (readTrafficFile("/sys/class/net/rmnet0/statistics/rx_bytes") + readTrafficFile("/sys/class/net/ppp0/statistics/rx_bytes"));
        }
    }

    /**
     * Returns the first line of the file parsed as a long, or 0 on any failure. An empty file
     * makes readLine return null, parseLong then throws, and the value stays 0. The finally block
     * closes the reader whenever it was opened, including after a parse failure.
     */
    private long readTrafficFile(String path){
        File file = new File(path);
        BufferedReader readBuffer = null;
        long readValue = 0;
        try {
            readBuffer = new BufferedReader(new FileReader(file));
            try {
                readValue = Long.parseLong(readBuffer.readLine());
            } catch (Exception e) {
                // an unparsable value counts as zero
            }
        } catch (Exception e) {
            // a missing or unreadable file counts as zero
        } finally {
            if (readBuffer != null) {
                try {
                    readBuffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return readValue;
    }

    private String getOperatorName(Context context) {
        // Returns null without READ_PHONE_STATE. Otherwise the name comes from the current network
        // registration.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    private String getImeiOrMeid(Context context){
        String imei = null;
        // The identifier stays null unless READ_PHONE_STATE is granted, so callers must accept a
        // null IMEI.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            imei = telephonyManager.getDeviceId();
        }
        return imei;
    }
}
