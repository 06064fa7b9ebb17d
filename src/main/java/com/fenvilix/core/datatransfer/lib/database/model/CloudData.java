/*
 * Extends the view item with a remote key, sync date, numeric key and local path, serialized by
 * Gson under the annotated names.
 */
package com.fenvilix.core.datatransfer.lib.database.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class CloudData extends ViewData implements Serializable {

    @SerializedName("RemoteKey")
    public String remoteKey;

    @SerializedName("SyncDate")
    public Date syncDate;

    @SerializedName("Key")
    public Long key;

    @SerializedName("LocalPath")
    public String localPath;

}
