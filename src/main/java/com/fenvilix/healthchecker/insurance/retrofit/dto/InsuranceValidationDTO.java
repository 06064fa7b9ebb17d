package com.fenvilix.healthchecker.insurance.retrofit.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The insurer's verdict on the uploaded test results: "APPROVED", "DECLINED" or "INCOMPLETE",
 * with the results that decided it.
 */
public class InsuranceValidationDTO {
    @SerializedName("State")
    public String state;

    @SerializedName("Reasons")
    public List<String> reasons;
}
