package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a device info upload: the device's phone number, when it knows one.
 */
public class PhoneNumber {
    @SerializedName("Number")
    public String number;
}
