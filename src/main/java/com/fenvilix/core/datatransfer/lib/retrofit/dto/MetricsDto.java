package com.fenvilix.core.datatransfer.lib.retrofit.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Body of MetricsApi.postMetrics: the kind of metric, e.g. "TRADE_ACCEPT_FROM_CTX".
 */
public class MetricsDto {

    @SerializedName("type")
    private String type;

    public void setType(String type) {
        this.type = type;
    }
}
