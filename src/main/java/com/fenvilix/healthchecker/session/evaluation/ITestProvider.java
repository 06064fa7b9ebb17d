package com.fenvilix.healthchecker.session.evaluation;

import android.content.Context;

import java.util.ArrayList;

/**
 * Gives the rows of an evaluation: EvaluationSubheadings, EvaluationItems or other row objects.
 */
public interface ITestProvider {
    ArrayList<Object> getTestList(Context context);
}
