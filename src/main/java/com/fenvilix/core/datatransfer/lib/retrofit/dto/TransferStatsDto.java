/*
 * Builds and carries the report of one data transfer that TransferStatsUpload posts. Callers
 * create a Builder with the tag code and chain setters for counts, byte totals, skips, reconnects,
 * location, identifiers and status. They then call build, whose private constructor copies every
 * builder field into a new DTO. The DTO has no setters, so its values stay as built, and Gson
 * serializes its private fields under the keys given by @SerializedName. getWebService names the
 * uploader class that sends it.
 */
package com.fenvilix.core.datatransfer.lib.retrofit.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.core.datatransfer.lib.retrofit.TransferStatsUpload;
import com.fenvilix.features.metrics.events.IData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TransferStatsDto implements IData {

    /**
     * Collects report values before building and mirrors the DTO fields one for one. The only
     * value it requires is the tag code passed to the constructor. Each setter stores its argument
     * and returns this, so calls chain, and a repeated call simply overwrites the earlier value.
     */
    public static class Builder {

        private String duration;
        private int contactNum;
        private int imageNum;
        private int videoNum;
        private int smsNum;
        private String source;
        private String target;
        private String ssid;
        private String tagcode;
        private String imei;
        /**
         * Already formatted as a UTC string by setTimestamp; no Date is kept, and it stays null if
         * that setter is never called.
         */
        private String timestamp;
        private long contactBytes;
        private long imageBytes;
        private long videoBytes;
        private long smsBytes;
        private String storeLatitude;
        private String storeLongitude;
        private String sourceTagCode;
        private String transferStatus;
        private String transactionId;
        private int reconnects;
        private String incompleteReason;
        private int contactSkips;
        private int smsSkips;
        private int imageSkips;
        private int videoSkips;

        /**
         * Counts and byte totals start at zero, and reconnects and skips are also zero by Java's
         * field defaults. Every String other than the tag code stays null until set. The tag code
         * is stored as given and is not checked.
         */
        public Builder(String tagcode) {
            // default values
            contactNum = 0;
            imageNum = 0;
            videoNum = 0;
            smsNum = 0;
            contactBytes = 0;
            imageBytes = 0;
            videoBytes = 0;
            smsBytes = 0;
            this.tagcode = tagcode;
        }

        public Builder setDuration(String duration) {
            this.duration = duration;
            return this;
        }

        public Builder setContactNum(int contactNum) {
            this.contactNum = contactNum;
            return this;
        }

        public Builder setImageNum(int imageNum) {
            this.imageNum = imageNum;
            return this;
        }

        public Builder setVideoNum(int videoNum) {
            this.videoNum = videoNum;
            return this;
        }

        public Builder setSmsNum(int smsNum) {
            this.smsNum = smsNum;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setTarget(String target) {
            this.target = target;
            return this;
        }

        public Builder setSsid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        /**
         * Turns the Date into UTC text with a 24-hour clock and a literal trailing Z. For example,
         * the epoch instant becomes 1970-01-01T00:00:00Z, and 13:05:09 UTC on that day becomes
         * 1970-01-01T13:05:09Z.
         */
        public Builder setTimestamp(Date timestamp) {
            // A new formatter per call means no SimpleDateFormat instance is shared across threads
            // or calls.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // Without this the device's default zone would be used while the pattern still
            // appended Z, labelling local time as UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.timestamp = sdf.format(timestamp);
            return this;
        }

        public Builder setContactBytes(long contactBytes) {
            this.contactBytes = contactBytes;
            return this;
        }

        public Builder setImageBytes(long imageBytes) {
            this.imageBytes = imageBytes;
            return this;
        }

        public Builder setVideoBytes(long videoBytes) {
            this.videoBytes = videoBytes;
            return this;
        }

        public Builder setSmsBytes(long smsBytes) {
            this.smsBytes = smsBytes;
            return this;
        }

        public Builder setStoreLatitude(String storeLatitude) {
            this.storeLatitude = storeLatitude;
            return this;
        }

        public Builder setStoreLongitude(String storeLongitude) {
            this.storeLongitude = storeLongitude;
            return this;
        }

        public Builder setSourceTagCode(String sourceTagCode) {
            this.sourceTagCode = sourceTagCode;
            return this;
        }

        public Builder setTransferStatus(String transferStatus) {
            this.transferStatus = transferStatus;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setReconnects(int reconnects) {
            this.reconnects = reconnects;
            return this;
        }

        public Builder setIncompleteReason(String incompleteReason) {
            this.incompleteReason = incompleteReason;
            return this;
        }

        public Builder setContactSkips(int contactSkips) {
            this.contactSkips = contactSkips;
            return this;
        }

        public Builder setSmsSkips(int smsSkips) {
            this.smsSkips = smsSkips;
            return this;
        }

        public Builder setImageSkips(int imageSkips) {
            this.imageSkips = imageSkips;
            return this;
        }

        public Builder setVideoSkips(int videoSkips) {
            this.videoSkips = videoSkips;
            return this;
        }

        /**
         * Each call makes a new DTO from the builder's current values. One builder can therefore
         * produce several reports, and later setter calls do not change DTOs already built.
         */
        public TransferStatsDto build() {
            return new TransferStatsDto(this);
        }
    }

    /**
     * These annotations set the wire keys, and several differ from the Java names: contactNum is
     * sent as contacts, imageNum as images, videoNum as videos and smsNum as sms.
     */
    @SerializedName("duration")
    private String duration;
    @SerializedName("contacts")
    private int contactNum;
    @SerializedName("images")
    private int imageNum;
    @SerializedName("videos")
    private int videoNum;
    @SerializedName("sms")
    private int smsNum;
    @SerializedName("source")
    private String source;
    @SerializedName("target")
    private String target;
    @SerializedName("ssid")
    private String ssid;
    /**
     * Sent as tagCode although the field is tagcode; since the upload path has no tag segment,
     * this body field is how the device tag code travels.
     */
    @SerializedName("tagCode")
    private String tagcode;
    @SerializedName("imei")
    private String imei;
    @SerializedName("timestamp")
    private String timestamp;
    @SerializedName("contactBytes")
    private long contactBytes;
    @SerializedName("imageBytes")
    private long imageBytes;
    @SerializedName("videoBytes")
    private long videoBytes;
    @SerializedName("smsBytes")
    private long smsBytes;
    /**
     * storeLatitude and storeLongitude go out as latitude and longitude, as strings exactly as
     * given, with no numeric parsing or range check.
     */
    @SerializedName("latitude")
    private String storeLatitude;
    @SerializedName("longitude")
    private String storeLongitude;
    @SerializedName("sourceTagCode")
    private String sourceTagCode;
    @SerializedName("transferStatus")
    private String transferStatus;
    @SerializedName("transactionId")
    private String transactionId;
    @SerializedName("reconnects")
    private int reconnects;
    @SerializedName("incompleteReason")
    private String incompleteReason;
    @SerializedName("contactSkips")
    private int contactSkips;
    @SerializedName("smsSkips")
    private int smsSkips;
    @SerializedName("imageSkips")
    private int imageSkips;
    @SerializedName("videoSkips")
    private int videoSkips;

    /**
     * Private, so callers go through Builder.build. It copies all 26 fields, and a field added to
     * both classes must also be copied here or it will be sent at its default.
     */
    private TransferStatsDto(Builder builder) {
        this.tagcode = builder.tagcode;
        this.duration = builder.duration;
        this.contactNum = builder.contactNum;
        this.imageNum = builder.imageNum;
        this.videoNum = builder.videoNum;
        this.smsNum = builder.smsNum;
        this.source = builder.source;
        this.target = builder.target;
        this.ssid = builder.ssid;
        this.imei = builder.imei;
        this.timestamp = builder.timestamp;
        this.contactBytes = builder.contactBytes;
        this.imageBytes = builder.imageBytes;
        this.videoBytes = builder.videoBytes;
        this.smsBytes = builder.smsBytes;
        this.storeLatitude = builder.storeLatitude;
        this.storeLongitude = builder.storeLongitude;
        this.sourceTagCode = builder.sourceTagCode;
        this.transferStatus = builder.transferStatus;
        this.transactionId = builder.transactionId;
        this.reconnects = builder.reconnects;
        this.incompleteReason = builder.incompleteReason;
        this.contactSkips = builder.contactSkips;
        this.smsSkips = builder.smsSkips;
        this.imageSkips = builder.imageSkips;
        this.videoSkips = builder.videoSkips;
    }

    /**
     * Returns TransferStatsUpload's fully qualified class name, tying this payload to the uploader
     * that posts it.
     */
    @Override
    public String getWebService() {
        return TransferStatsUpload.class.getName();
    }

    /**
     * Strings are wrapped in single quotes and numbers are not, so a null String prints as 'null'
     * while an unset count prints 0.
     */
    @Override
    public String toString() {
        return "TransferStatsDto{" +
                "duration='" + duration + '\'' +
                ", contactNum=" + contactNum +
                ", imageNum=" + imageNum +
                ", videoNum=" + videoNum +
                ", smsNum=" + smsNum +
                ", source='" + source + '\'' +
                ", target='" + target + '\'' +
                ", ssid='" + ssid + '\'' +
                ", tagcode='" + tagcode + '\'' +
                ", imei='" + imei + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", contactBytes=" + contactBytes +
                ", imageBytes=" + imageBytes +
                ", videoBytes=" + videoBytes +
                ", smsBytes=" + smsBytes +
                ", storeLatitude='" + storeLatitude + '\'' +
                ", storeLongitude='" + storeLongitude + '\'' +
                ", sourceTagCode='"+ sourceTagCode + '\'' +
                ", transferStatus='"+ transferStatus + '\'' +
                ", transactionId='"+ transactionId + '\'' +
                ", reconnects=" + reconnects +
                ", incompleteReason='"+ incompleteReason + '\'' +
                ", contactSkips=" + contactSkips +
                ", smsSkips=" + smsSkips +
                ", imageSkips=" + imageSkips +
                ", videoSkips=" + videoSkips +
                '}';
    }
}
