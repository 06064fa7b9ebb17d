package com.fenvilix.features.metrics.events.data;

import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.features.metrics.ws.services.EngagementWS;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Engagement metrics body, sent by EngagementWS: what happened to a message (by its server id)
 * and when.
 */
public class EngagementEvent implements IData {

    public static final String ACTION_SHOWN = "SHOWN";
    public static final String ACTION_DELETED = "DELETED";

    @SerializedName("ServerId")
    public String serverId;

    @SerializedName("Action")
    public String action;

    @SerializedName("Timestamp")
    public Date timestamp;

    public EngagementEvent(String serverId, String action) {
        this.serverId = serverId;
        this.action = action;
        this.timestamp = new Date();
    }

    @Override
    public String getWebService() {
        return EngagementWS.class.getName();
    }
}
