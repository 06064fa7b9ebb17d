package com.fenvilix.healthchecker.utils;

import android.content.Context;

import com.fenvilix.healthchecker.session.evaluation.TestConstants;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the stored trade-in questions the user answers: those with answers whose metrics no device
 * test measures (the tests answer the others).
 */
public class ConditionQuestionUtils {
    private static final List<String> TESTED_METRICS = Arrays.asList(TestConstants.TEST_SCREEN,
            TestConstants.TEST_ACCELEROMETER, TestConstants.TEST_MAGNETOMETER, TestConstants.TEST_GYROSCOPE,
            TestConstants.TEST_TOUCH, TestConstants.TEST_POWER_BUTTON, TestConstants.TEST_HOME_BUTTON,
            TestConstants.TEST_VOLUME_UP, TestConstants.TEST_VOLUME_DOWN, TestConstants.TEST_WIFI,
            TestConstants.TEST_CELLDATA, TestConstants.TEST_OEM_LOCKED, TestConstants.TEST_BATTERY_HOLDSCHARGE,
            TestConstants.TEST_BATTERY_CHARGE);

    private final Context context;

    public ConditionQuestionUtils(Context context) {
        this.context = context;
    }

    public List<Question> getQuestionsForDisplay() {
        List<Question> questions = new ArrayList<>();
        for (Question question : TradeManager.getInstance(context).getStoredQuestions()) {
            if (question.hasAnswers() && !measured(question)) {
                questions.add(question);
            }
        }
        return questions;
    }

    private boolean measured(Question question) {
        for (String metric : question.getMetrics()) {
            if (TESTED_METRICS.contains(metric)) {
                return true;
            }
        }
        return false;
    }
}
