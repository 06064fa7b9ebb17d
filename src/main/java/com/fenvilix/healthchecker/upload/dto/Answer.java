package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One answer to a Question. Its value is what a CompletedAnswer sends back.
 */
public class Answer implements Serializable {
    @SerializedName("AnswerId")
    private String answerId;

    @SerializedName("AnswerValue")
    private String answerValue;

    @SerializedName("Label")
    private String label;

    @SerializedName("PositiveAnswer")
    private boolean positiveAnswer;

    public String getAnswerId() {
        return answerId;
    }

    public String getAnswerValue() {
        return answerValue;
    }

    public String getLabel() {
        return label;
    }

    public boolean isPositiveAnswer() {
        return positiveAnswer;
    }
}
