package com.fenvilix.core.datatransfer.lib.stats;

import java.io.Serializable;
import java.util.Date;

/**
 * The result of the last transfer, saved with StateAdapter under the StatsType name and sent in
 * the completion broadcast.
 */
public class TransferResultsStats implements Serializable {

    public enum Status {
        Success,
        Error,
        Cancelled
    }

    public enum StatsType {
        Wifi_Stats,
        Cloud_Stats
    }

    public Date timestamp;
    public Status status;
    public String duration;
    public String speed;
    public String lastError;
    public String tagID;
    public String imei;
    public String ssid;
    public String transactionId;
    public String sourceTagCode;
    public String source;
    public String target;

    public float totalBytesSent;
    public float totalBytesReceived;
    public int reconnects;

    public long imageBytes;
    public long videoBytes;
    public long contactBytes;
    public long smsBytes;

    public int imageNum;
    public int videoNum;
    public int contactNum;
    public int smsNum;

    public int imagesSkipped;
    public int videosSkipped;
    public int contactsSkipped;
    public int smsSkipped;
}
