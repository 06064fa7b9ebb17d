package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer given to one question. Two answers are equal when they answer the same question, so
 * a questionnaire holds one answer per question.
 */
public class CompletedAnswer implements Serializable {
    @SerializedName("QuestionId")
    private String questionId;

    @SerializedName("AnswerValue")
    private String answerValue;

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAnswerValue(String answerValue) {
        this.answerValue = answerValue;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompletedAnswer && String.valueOf(questionId).equals(String.valueOf(((CompletedAnswer) other).questionId));
    }

    @Override
    public int hashCode() {
        return String.valueOf(questionId).hashCode();
    }
}
