/*
 * Adds a received count to a view item that is being downloaded.
 */
package com.fenvilix.core.datatransfer.lib.database.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CloudDownloadItem extends ViewData implements Serializable {

    @SerializedName("Received")
    public Long received;

    public CloudDownloadItem() {
        super();

        // Replaces ViewData's default of Completed, so new items start queued.
        status = Status.Queued;
    }
}
