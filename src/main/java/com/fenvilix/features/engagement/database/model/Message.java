/*
 * Holds one inbound engagement message, as stored by the DAO, carried in a Bundle between events,
 * and turned to and from JSON. The Gson instance skips fields without @Expose, so id, type and
 * serverId are never written to or read from JSON. Plain public fields are filled directly by the
 * push handler and read by the card and event code.
 */
package com.fenvilix.features.engagement.database.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Item Details: Object that controls an inbound message item.
 */
public class Message implements Serializable {
    /**
     * Type and display-type codes. The card builder and the push handler upper-case values before
     * comparing them to these, but the event dispatcher compares displayType exactly.
     */
    public static final String MESSAGE_TYPE_MARKETING = "MARKT";
    public static final String MESSAGE_TYPE_DIAGNOSTICS = "DIAGNOSTIC";
    public static final String MESSAGE_TYPE_LEASE = "LEASE";
    public static final String MESSAGE_DISPLAY_TYPE_LOCK = "LOCKED";
    public static final String MESSAGE_DISPLAY_TYPE_NOTIFICATION = "NOTI";
    public static final String MESSAGE_TYPE_TRADE = "TRADEIN";

    /**
     * Local row id returned by MessageDao.insert. It is narrowed to int and reused as the
     * notification id.
     */
    public @SerializedName("id")
    long id = 0;

    @SerializedName("type")
    public String type = "";

    /**
     * Engagement id from the push payload. The push handler looks it up to detect a message it has
     * already stored.
     */
    @SerializedName("serverId")
    public String serverId;

    @Expose
    @SerializedName("title")
    public String title = "";

    @Expose
    @SerializedName("body")
    public String body;

    @Expose
    @SerializedName("buttonText")
    public String buttonText;

    @Expose
    @SerializedName("action")
    public String action = "";

    @Expose
    @SerializedName("subAction")
    public String subAction = "";

    @Expose
    @SerializedName("expiry")
    public Date expiry;

    @Expose
    @SerializedName("datetime")
    public Date datetime;

    @Expose
    @SerializedName("view")
    String view;

    /**
     * Messages whose payload has no displayType are posted as notifications.
     */
    @Expose
    @SerializedName("displayType")
    public String displayType = MESSAGE_DISPLAY_TYPE_NOTIFICATION;

    @Expose
    @SerializedName("priority")
    public int priority = 0;

    @Expose
    @SerializedName("read")
    public boolean read = false;

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public String toJson() {
        return getGson().toJson(this);
    }

    /**
     * Returns null for a null or empty string and for JSON that Gson rejects, so callers must
     * check for null.
     */
    static public Message fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return getGson().fromJson(json, Message.class);
        } catch (JsonParseException jpe) {
            return null;
        }
    }

    /**
     * A new Gson instance is built on each call. In the date pattern the trailing 'Z' is a quoted
     * literal, not a zone offset.
     */
    private static Gson getGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
    }

    /**
     * Resets only the content fields, and body and buttonText become "" rather than null. id,
     * type, serverId, datetime, displayType, priority and read are left as they are.
     */
    public void clear() {
        title = "";
        body = "";
        buttonText = "";
        action = "";
        subAction = "";
        expiry = null;
        view = null;
    }

    @Override
    public String toString() {
        return "Message{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", serverId='" + serverId + '\'' +
                ", expiry=" + expiry +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", action='" + action + '\'' +
                ", subAction='" + subAction + '\'' +
                ", datetime=" + datetime +
                ", view='" + view + '\'' +
                ", displayType='" + displayType + '\'' +
                ", priority=" + priority +
                ", read=" + read +
                '}';
    }
}
