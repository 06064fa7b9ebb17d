/*
 * Gson-mapped set of answers under the key Answers. getAnswers creates an empty HashSet when it
 * finds none, so callers can add without a null check.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class CompletedQuestionnaire implements Serializable {

    @SerializedName("Answers")
    private Set<CompletedAnswer> answers;

    /**
     * @return The answers
     */
    public Set<CompletedAnswer> getAnswers() {

        if (this.answers == null) {
            // The second check runs under the class lock, so two threads that both saw null do not
            // each create a set.
            synchronized (CompletedQuestionnaire.class) {
                if (this.answers == null) {
                    this.answers = new HashSet<>();
                }
            }
        }

        return this.answers;
    }

    /**
     * @param answers The Answers
     */
    public void setAnswers(Set<CompletedAnswer> answers) {
        this.answers = answers;
    }

}
