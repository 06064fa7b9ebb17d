package com.fenvilix.features.push.retrofit.dto;

import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.features.push.retrofit.PushTokenUploadWS;
import com.google.gson.annotations.SerializedName;

/**
 * The device's push token, queued for upload; PushTokenUploadWS puts it on the device record.
 */
public class PushTokenDto implements IData {

    @SerializedName("PushToken")
    private String pushToken;

    public PushTokenDto(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    @Override
    public String getWebService() {
        return PushTokenUploadWS.class.getName();
    }
}
