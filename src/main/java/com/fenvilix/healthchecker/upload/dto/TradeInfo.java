/*
 * Gson-mapped quote with eligibility, quote id, price and questions. isEstimate has no
 * @SerializedName, so Gson uses the field name and writes false when it is unset.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TradeInfo implements Serializable {

    @SerializedName("Eligible")
    public String eligible;

    @SerializedName("QuoteId")
    public String quoteId;

    @SerializedName("Price")
    public Price price;

    public boolean isEstimate;

    @SerializedName("Questions")
    public List<Question> questions;

    public Price getPrice(){
        return price;
    }

    public List<Question> getQuestions(){
        return questions;
    }

    /**
     * False for a null list and for an empty one.
     */
    public boolean containsQuestions(){
        return this.questions != null && !this.questions.isEmpty();
    }

}
