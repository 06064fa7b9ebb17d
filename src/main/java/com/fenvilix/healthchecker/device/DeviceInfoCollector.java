/*
 * Builds a device report for upload, mostly by delegating to the other readers in this package.
 * The report holds the tag code, timestamp, root status, phone type, device and subscriber IDs,
 * time zone, locale, make, model, OS and kernel versions, hardware, storage, CPU, screen,
 * operator, battery and running-service count. Separately, the class copies the call log into the
 * local event table and writes Wi-Fi and cellular byte counters into the data-usage table.
 * Telephony values depend on READ_PHONE_STATE and come back null without it. IO failures in file
 * reads give 0 or "Unavailable".
 */
package com.fenvilix.healthchecker.device;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.TrafficStats;
import android.os.Build;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.healthchecker.database.dao.DataUsageDao;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.model.DataUsage;
import com.fenvilix.healthchecker.database.model.Event;
import com.fenvilix.healthchecker.dtos.CpuInfo;
import com.fenvilix.healthchecker.dtos.Hardware;
import com.fenvilix.healthchecker.dtos.ScreenInfo;
import com.fenvilix.healthchecker.dtos.StorageInfo;
import com.fenvilix.healthchecker.upload.dto.DeviceInfo;
import com.fenvilix.healthchecker.utils.PowerUtils;
import com.fenvilix.healthchecker.utils.RootedCheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Deprecated
public class DeviceInfoCollector {
    /**
     * Used for system services, permission checks, settings and the DAOs, and held for the
     * collector's lifetime.
     */
    Context context;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    public DeviceInfo collect() {
        DeviceInfo info = new DeviceInfo();

        info.setTagCode(new SettingsAdapter(context).getTagCode());
        info.setTimeStamp(Calendar.getInstance().getTime());
        info.setRooted(isRooted());
        info.setPhoneNetworkType(getPhoneNetworkType());
        // Must follow setPhoneNetworkType, because it switches on the phone type already stored in
        // info.
        setImeiAndMeid(info);
        info.setImsi(getImsi());
        info.setTimeZone(getTimeZone2());
        info.setLocale(getLocale());
        info.setModel(getModel());
        info.setMake(getMake());
        info.setOsVersion(getOsVersion());
        info.setHardware(getHardware());
        info.setStorageInfo(getStorageInfo());
        info.setCpuInfo(getCpuInfo());
        info.setScreenInfo(getScreenInfo());
        info.setKernelVersion(getKernelVersion());
        info.setOperatorName(getOperatorName());
        info.setBatteryInfo(getBatteryReading());
        info.setProcessCount(getProcessCount());

        return info;
    }


    /**
     * On API 23 and up this asks whether the device is secured, and on API 16 to 22 whether the
     * keyguard is secured. Older releases always report false.
     */
    public boolean isDeviceSecure(){
        boolean isSecure = false;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            isSecure = keyguardManager.isDeviceSecure();
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            isSecure = keyguardManager.isKeyguardSecure();
        } else {
            isSecure = false;
        }

        return isSecure;
    }

    public int getProcessCount(){
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Counts running services, not processes, and asks for at most 10000 of them; a null list
        // counts as 0.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(10000);
        if(runningServiceInfos == null){
            return 0;
        } else {
            return runningServiceInfos.size();
        }
    }

    /**
     * Needs READ_CALL_LOG; without it nothing is read and false is returned. With it, the whole
     * log is walked oldest first and one CALL event is inserted per incoming or outgoing call.
     * Other call types, such as missed calls, are skipped.
     */
    public boolean syncCallLog() {
        String[] strFields = { CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE};
        long callTime;
        long callDuration;
        int type;
        boolean synced = false;

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
            // Rows are sorted ascending by call date, so events are inserted in time order.
            Cursor callCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, strFields, null, null, CallLog.Calls.DATE);
            if (callCursor != null && callCursor.getCount() > 0) {
                callCursor.moveToFirst();
                do {
                    callTime = callCursor.getLong(callCursor.getColumnIndex(CallLog.Calls.DATE));
                    callDuration = callCursor.getLong(callCursor.getColumnIndex(CallLog.Calls.DURATION));
                    type = callCursor.getInt(callCursor.getColumnIndex(CallLog.Calls.TYPE));

                    if (type == CallLog.Calls.INCOMING_TYPE) {
                        Event callEntry = new Event(Event.Type.CALL);
                        callEntry.state = Event.State.IN;
                        callEntry.startTime = new Date(callTime);
                        // Duration is in seconds and dates are in milliseconds: a call at
                        // 1,000,000 ms lasting 90 s ends at 1,090,000 ms.
                        callEntry.endTime = new Date(callTime + (callDuration * 1000L));
                        callEntry.duration = (int) callDuration;
                        EventDao dao = new EventDao(context);
                        dao.insert(callEntry);
                    } else if (type == CallLog.Calls.OUTGOING_TYPE) {

                        Event callEntry = new Event(Event.Type.CALL);
                        callEntry.state = Event.State.OUT;
                        callEntry.startTime = new Date(callTime);
                        callEntry.endTime = new Date(callTime + (callDuration * 1000L));
                        callEntry.duration = (int) callDuration;
                        EventDao dao = new EventDao(context);
                        dao.insert(callEntry);
                    }
                } while (callCursor.moveToNext());

            callCursor.close();
            } else if (callCursor != null) {
                callCursor.close();
            }

            // Set once permission is granted, even if the log held no calls.
            synced = true;
        }

        return synced;
    }

    /**
     * Inserts two rows, Wi-Fi then cellular, each spanning from boot to now with zero bases. The
     * totals are therefore the raw counter values rather than differences from an earlier reading.
     */
    public void syncDataUsage() {
        DataUsage dataUsage = null;
        DataUsageDao dataUsageDao = null;

        dataUsage = new DataUsage(DataUsage.Type.WIFI);
        // Boot time is the current wall clock minus the time since boot, which includes deep
        // sleep.
        dataUsage.startTime = new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        dataUsage.endTime = new Date();
        // Uptime leaves out deep sleep, so this can be shorter than the start-to-end span. For
        // example, 7,200,500 ms of uptime becomes 7200 s after the integer cast.
        dataUsage.duration = (int)(SystemClock.uptimeMillis() / 1000);
        dataUsage.sentBase = 0L;
        dataUsage.receivedBase = 0L;
        dataUsage.totalSent = getWifiTxBytes();
        dataUsage.totalReceived = getWifiRxBytes();
        dataUsageDao = new DataUsageDao(context);

        dataUsageDao.insert(dataUsage);

        dataUsage = new DataUsage(DataUsage.Type.CELL);
        dataUsage.startTime = new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        dataUsage.endTime = new Date();
        dataUsage.duration = (int)(SystemClock.uptimeMillis() / 1000);
        dataUsage.sentBase = 0L;
        dataUsage.receivedBase = 0L;
        dataUsage.totalSent = getCellTxBytes();
        dataUsage.totalReceived = getCellRxBytes();
        dataUsageDao = new DataUsageDao(context);

        dataUsageDao.insert(dataUsage);
    }


    public long getWifiTxBytes() {
        // Reads the wlan0 interface counter; a missing file gives 0.
        return readTrafficBytes("/sys/class/net/wlan0/statistics/tx_bytes");
    }

    public long getWifiRxBytes() {
        return readTrafficBytes("/sys/class/net/wlan0/statistics/rx_bytes");
    }

    public long getCellTxBytes() {
        // From API 24 the framework total is used. Earlier releases add the rmnet0 and ppp0
        // counters, and either one counts as 0 when its file is missing.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return TrafficStats.getMobileTxBytes();
        } else {
            return readTrafficBytes("/sys/class/net/rmnet0/statistics/tx_bytes") +
                    readTrafficBytes("/sys/class/net/ppp0/statistics/tx_bytes");
        }
    }

    public long getCellRxBytes() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return TrafficStats.getMobileRxBytes();
        } else {
            return readTrafficBytes("/sys/class/net/rmnet0/statistics/rx_bytes") +
                    readTrafficBytes("/sys/class/net/ppp0/statistics/rx_bytes");
        }
    }

    /**
     * Parses the first line of a sysfs counter file as a byte count. An IO failure, including a
     * missing file, is logged and yields 0, and the reader is closed either way.
     */
    private long readTrafficBytes(String fileName) {

        File trafficFile = new File(fileName);
        long bytes = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(trafficFile));
            bytes = Long.parseLong(reader.readLine());
        } catch (IOException e) {
            bytes = 0;
            Log.e("DEVICEINFO", "Traffic file " + fileName + " error " + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return bytes;
    }

    /**
     * Delegates to BatteryReader with this collector's context.
     */
    public PowerUtils.Reading getBatteryReading(){
        BatteryReader batteryReader = new BatteryReader(context);

        return batteryReader.read();
    }

    /**
     * Does nothing without READ_PHONE_STATE, leaving both fields as they were. The same check in
     * getPhoneNetworkType means the switch never sees a null type. GSM stores the device ID as
     * IMEI, CDMA stores it as MEID, and SIP or NONE clears both.
     */
    private void setImeiAndMeid(DeviceInfo info) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            String networkType = info.getPhoneNetworkType();
            String deviceIdStr = null;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (networkType) {
                case "GSM":
                    deviceIdStr = telephonyManager.getDeviceId();
                    info.setImei(deviceIdStr);
                    info.setMeid(null);
                    break;
                case "CDMA":
                    deviceIdStr = telephonyManager.getDeviceId();
                    info.setMeid(deviceIdStr);
                    info.setImei(null);
                    break;
                default:
                    info.setImei(null);
                    info.setMeid(null);
            }
        }
    }

    public Boolean isRooted() {
        RootedCheck rootedCheck = new RootedCheck();

        return rootedCheck.isDeviceRooted();
    }

    /**
     * Maps the phone radio type to GSM, CDMA, SIP or NONE. Without READ_PHONE_STATE it returns
     * null, and the report then carries that null.
     */
    public String getPhoneNetworkType() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        String networkType = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = telephonyManager.getPhoneType();
        if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            networkType = "GSM";
        } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            networkType = "CDMA";
        } else if (phoneType == TelephonyManager.PHONE_TYPE_SIP) {
            networkType = "SIP";
        } else {
            networkType = "NONE";
        }
        return networkType;
    }


    /**
     * Subscriber ID from the SIM, or null without READ_PHONE_STATE.
     */
    private String getImsi() {
        String imsi = null;

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imsi = telephonyManager.getSubscriberId();

        return imsi;
    }

    /**
     * Name of the registered network operator, or null without READ_PHONE_STATE.
     */
    private String getOperatorName() {
        String carrierName = null;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrierName = telephonyManager.getNetworkOperatorName();

        return carrierName;
    }

    /**
     * Uses the zone's raw offset, so daylight saving is ignored, and truncates to whole hours
     * toward zero. An offset of 19,800,000 ms (5.5 h) gives UTC+5, -18,000,000 ms gives UTC-5, and
     * zero gives UTC0. The first branch adds no sign because a negative number carries its own
     * minus.
     */
    private String getTimeZone2() {
        GregorianCalendar cal = new GregorianCalendar();
        int tz = cal.getTimeZone().getRawOffset();

        if(TimeUnit.HOURS.convert(tz, TimeUnit.MILLISECONDS) <= 0) {
            return String.format("UTC%s", TimeUnit.HOURS.convert(tz, TimeUnit.MILLISECONDS));
        } else {
            return String.format("UTC+%s", TimeUnit.HOURS.convert(tz, TimeUnit.MILLISECONDS));
        }
    }

    private String getLocale() {
        // A human-readable name of the default locale, not a language tag.
        return Locale.getDefault().getDisplayName();
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getMake() {
        return Build.MANUFACTURER;
    }

    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Builds a fresh HardwareCollector on each call; its collect fixes the order of the entries.
     */
    public List<Hardware> getHardware() {
        HardwareCollector hardwareCollector = new HardwareCollector(context);

        return hardwareCollector.collect();
    }

    private List<StorageInfo> getStorageInfo() {

        StorageReader storageReader = new StorageReader();

        return storageReader.getStorageInfos();
    }

    private CpuInfo getCpuInfo() {
        CpuInfoCollector cpuInfoCollector = new CpuInfoCollector();

        return cpuInfoCollector.collect();
    }

    public ScreenInfo getScreenInfo(){
        ScreenSettings screenSettings = new ScreenSettings(context);
        return screenSettings.read();
    }

    /**
     * Reads the first line of /proc/version and keeps four captures. They are the kernel version;
     * the builder as user@host, with the host cut at its first dot; the build tag after the
     * compiler parentheses; and the rest of the line after an optional PREEMPT. The result is the
     * version, a newline, the builder, a space, the tag, a newline and the rest. A non-matching
     * line or an IO failure gives "Unavailable".
     */
    private String getKernelVersion() {
        String strVersion = "";

        try {
            BufferedReader br = new BufferedReader(new FileReader("/proc/version"), 256);
            try {
                strVersion = br.readLine();
            } finally {
                br.close();
            }

            // The unnamed compiler group may contain one nested pair of parentheses inside its
            // own.
            Pattern kernelVersionPattern = Pattern.compile("\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)");
            Matcher m = kernelVersionPattern.matcher(strVersion);

            if (!m.matches()) {
                Log.e("DEVICEINFO", "Regex did not match on /proc/version: " + strVersion);
                return "Unavailable";
            } else if (m.groupCount() < 4) {
                Log.e("DEVICEINFO", "Regex match on /proc/version only returned " + m.groupCount() + " groups");
                return "Unavailable";
            } else {
                return (new StringBuilder(m.group(1)).append("\n").append(
                        m.group(2)).append(" ").append(m.group(3)).append("\n")
                        .append(m.group(4))).toString();
            }
        } catch (IOException e) {
            Log.e("DEVICEINFO", "IO Exception when getting kernel version for Device Info screen", e);

            return "Unavailable";
        }

    }

}
