/*
 * Holds the sync state of one content type: whether sync is enabled, when it started and last ran,
 * and counts of queued, sent and failed items plus bytes sent.
 */
package com.fenvilix.core.datatransfer.lib.database.model;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;

import java.io.Serializable;
import java.util.Date;

public class CloudState implements Serializable {

    @SerializedName("Id")
    public long id;

    @SerializedName("Type")
    public ContentType type;

    @SerializedName("Enabled")
    public boolean enabled;

    @SerializedName("Started")
    public Date started;

    @SerializedName("LastSync")
    public Date lastSync;

    @SerializedName("Queued")
    public int queued;

    @SerializedName("Sent")
    public int sent;

    @SerializedName("Failed")
    public int failed;

    @SerializedName("bytesSent")
    public long bytesSent;

    public CloudState() {
    }

    /**
     * Sets only the type. Counters start at zero, enabled at false and the dates at null.
     */
    public CloudState(ContentType type) {
        this.type = type;
    }
}
