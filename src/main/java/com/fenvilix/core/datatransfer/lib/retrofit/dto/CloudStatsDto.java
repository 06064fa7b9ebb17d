/*
 * Holds the cloud-sync statistics payload that CloudStatsUpload posts. For each of videos, images,
 * contacts and SMS it carries first and latest sync dates, byte size, item count, queued count and
 * an enabled flag, alongside total size, count and queued fields. Callers set the fields directly
 * because they are public, and there is no constructor or validation. Anything left unset stays
 * null, zero or false.
 */
package com.fenvilix.core.datatransfer.lib.retrofit.dto;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.core.datatransfer.lib.retrofit.CloudStatsUpload;
import com.fenvilix.features.metrics.events.IData;

import java.util.Date;

public class CloudStatsDto implements IData {

    @SerializedName("VideosFirstSync")
    public Date videosFirstSync;
    @SerializedName("ImagesFirstSync")
    public Date imagesFirstSync;
    @SerializedName("ContactsFirstSync")
    public Date contactsFirstSync;
    @SerializedName("SmsFirstSync")
    public Date smsFirstSync;
    @SerializedName("VideosLatestSync")
    public Date videosLatestSync;
    @SerializedName("ImagesLatestSync")
    public Date imagesLatestSync;
    @SerializedName("ContactsLatestSync")
    public Date contactsLatestSync;
    @SerializedName("SmsLatestSync")
    public Date smsLatestSync;
    /**
     * Totals are plain fields, not computed. Nothing here checks that TotalSize equals the sum of
     * the four category sizes, so each total holds whatever the caller stored.
     */
    @SerializedName("TotalSize")
    public long totalSize;
    @SerializedName("VideoSize")
    public long videoSize;
    @SerializedName("ImageSize")
    public long imageSize;
    @SerializedName("ContactSize")
    public long contactSize;
    @SerializedName("SmsSize")
    public long smsSize;
    @SerializedName("TotalCount")
    public int totalCount;
    @SerializedName("VideoCount")
    public int videoCount;
    @SerializedName("ImageCount")
    public int imageCount;
    @SerializedName("ContactCount")
    public int contactCount;
    @SerializedName("SmsCount")
    public int smsCount;
    @SerializedName("TotalQueued")
    public int totalQueued;
    @SerializedName("VideosQueued")
    public int videosQueued;
    @SerializedName("ImagesQueued")
    public int imagesQueued;
    @SerializedName("ContactsQueued")
    public int contactsQueued;
    @SerializedName("SmsQueued")
    public int smsQueued;
    @SerializedName("VideosEnabled")
    public boolean videosEnabled;
    @SerializedName("ImagesEnabled")
    public boolean imagesEnabled;
    @SerializedName("ContactsEnabled")
    public boolean contactsEnabled;
    @SerializedName("SmsEnabled")
    public boolean smsEnabled;

    /**
     * Returns CloudStatsUpload's fully qualified class name, linking this payload to the uploader
     * that sends it.
     */
    @Override
    public String getWebService() {
        return CloudStatsUpload.class.getName();
    }

    /**
     * Lists every field, using Date.toString for the dates, so an unset date prints as null.
     */
    @Override
    public String toString() {
        return "CloudStatsDto{" +
                "videosFirstSync=" + videosFirstSync +
                ", imagesFirstSync=" + imagesFirstSync +
                ", contactsFirstSync=" + contactsFirstSync +
                ", smsFirstSync=" + smsFirstSync +
                ", videosLatestSync=" + videosLatestSync +
                ", imagesLatestSync=" + imagesLatestSync +
                ", contactsLatestSync=" + contactsLatestSync +
                ", smsLatestSync=" + smsLatestSync +
                ", totalSize=" + totalSize +
                ", videoSize=" + videoSize +
                ", imageSize=" + imageSize +
                ", contactSize=" + contactSize +
                ", smsSize=" + smsSize +
                ", totalCount=" + totalCount +
                ", videoCount=" + videoCount +
                ", imageCount=" + imageCount +
                ", contactCount=" + contactCount +
                ", smsCount=" + smsCount +
                ", totalQueued=" + totalQueued +
                ", videosQueued=" + videosQueued +
                ", imagesQueued=" + imagesQueued +
                ", contactsQueued=" + contactsQueued +
                ", smsQueued=" + smsQueued +
                ", videosEnabled=" + videosEnabled +
                ", imagesEnabled=" + imagesEnabled +
                ", contactsEnabled=" + contactsEnabled +
                ", smsEnabled=" + smsEnabled +
                '}';
    }
}
