/*
 * Describes one entry in the upload queue: the item's identity and size, when it was created, a
 * timestamp, the bytes sent so far and a Status that starts at Queued. JSON names follow the
 * SerializedName annotations, so the name field is written as StorageId.
 */
package com.fenvilix.core.datatransfer.lib.database.model;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;

import java.io.Serializable;
import java.util.Date;

public class CloudQueue implements Serializable {

    @SerializedName("Id")
    public long id;

    @SerializedName("Type")
    public ContentType type;

    @SerializedName("MD5")
    public String md5;

    @SerializedName("StorageId")
    public String name;

    @SerializedName("Size")
    public Long size;

    @SerializedName("Status")
    public Status status = Status.Queued;

    @SerializedName("Created")
    public Date created;

    @SerializedName("timeStamp")
    public Date timeStamp;

    @SerializedName("Sent")
    public Long sent;

    @SerializedName("Key")
    public Long key;

    /**
     * Progress states use codes 0 to 3, problem states start at 100, and Unknown is -1. These
     * codes differ from ViewData.Status, where 1 means Queued rather than Sending.
     */
    public enum Status implements Serializable {
        Queued(0),
        Sending(1),
        Sent(2),
        Completed(3),
        Paused(100),
        Failed(101),
        Duplicate(102),
        Unknown(-1);

        final int id;

        Status(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /*
         * Find status by ID
         */
        public static Status lookup(int value) {
            // Scans the constants in order, e.g. 2 gives Sent. A code with no match gives Unknown,
            // so the result is never null.
            Status status = null;
            for (Status item : values()) {
                if (item.getId() == value) {
                    status = item;
                    break;
                }
            }
            return status != null ? status : Status.Unknown;
        }
    }
}
