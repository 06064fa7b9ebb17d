package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A trade-in condition question from the server. Notes hold the help text, then "|" and the
 * summary. Metrics name what the question rates (e.g. "SCREENCRACKED"). The selected answer is
 * kept with the stored questions.
 */
public class Question implements Serializable {
    @SerializedName("QuestionId")
    private String questionId;

    @SerializedName("Label")
    private String label;

    @SerializedName("Category")
    private String category;

    @SerializedName("Notes")
    private String notes;

    @SerializedName("Metrics")
    private List<String> metrics;

    @SerializedName("Answers")
    private List<Answer> answers;

    @SerializedName("SelectedAnswer")
    private Answer selectedAnswer;

    public String getQuestionId() {
        return questionId;
    }

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }

    public String getNotes() {
        return notes;
    }

    public List<String> getMetrics() {
        return metrics == null ? new ArrayList<String>() : metrics;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public boolean hasAnswers() {
        return answers != null && !answers.isEmpty();
    }

    public Answer getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(Answer selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }
}
