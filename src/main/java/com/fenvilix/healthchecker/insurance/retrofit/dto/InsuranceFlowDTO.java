package com.fenvilix.healthchecker.insurance.retrofit.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Which tests the insurance (BYOD) check asks of the device: the DeviceHealth scene to run,
 * "ALLTESTS" or "GLASSTESTONLY".
 */
public class InsuranceFlowDTO {
    @SerializedName("FlowType")
    public String flowType;
}
