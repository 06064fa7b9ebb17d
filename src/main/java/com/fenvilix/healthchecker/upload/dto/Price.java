package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A trade-in price: the most the device can be worth and the value quoted for it, as numeric
 * strings, with their currency and expiry.
 */
public class Price implements Serializable {
    @SerializedName("UpToValue")
    private String upToValue;

    @SerializedName("QuotedValue")
    private String quotedValue;

    @SerializedName("CurrencyCode")
    private String currencyCode;

    @SerializedName("ExpiryDate")
    private Date expiryDate;

    public String getUpToValue() {
        return upToValue;
    }

    public void setUpToValue(String upToValue) {
        this.upToValue = upToValue;
    }

    public String getQuotedValue() {
        return quotedValue;
    }

    public void setQuotedValue(String quotedValue) {
        this.quotedValue = quotedValue;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }
}
