/*
 * Builds the trade evaluation cards: fixed items for battery charge, screen glass, touch screen
 * and buttons, then one item per condition question once a questionnaire was completed. Inputs
 * come from three sources read at the start: the session's current or stored DeviceTradeInfo, its
 * UsageSummary, and the questions stored by TradeManager. The stored questions are scanned first
 * so that an item whose id is linked to a question metric takes that question's note summary as
 * its title, with a string resource as fallback. Items are added straight to the returned list,
 * with no subheading, and some are gated by diagnostic settings.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.evaluation.ITestProvider;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.Question;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TradeTests implements ITestProvider {
    @Override
    public ArrayList<Object> getTestList(Context context) {
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        // deviceInfo is checked for null at each use, while usageSummary and the question list are
        // used directly.
        DeviceTradeInfo deviceInfo = DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo();
        UsageSummary usageSummary = DiagnosticsSession.get(context).getUsageResults();
        List<Question> questions = TradeManager.getInstance(context).getStoredQuestions();

        // build a map of evaluation item ids to question summaries used as titles
        HashMap<String, String> questionSummaryMap = new HashMap<>();
        // Each question is linked to at most one item id; by the else-if order, metrics holding
        // both POWERBUTTON and TOUCH map only to DEVICE_BUTTON_ALL, and a later question with the
        // same metric replaces an earlier summary.
        for (Question question : questions) {
            if (question.getMetrics().contains("POWERBUTTON")) {
                questionSummaryMap.put("DEVICE_BUTTON_ALL", getQuestionSummary(question.getNotes()));
            } else if (question.getMetrics().contains("TOUCH")) {
                questionSummaryMap.put("DEVICE_TOUCH", getQuestionSummary(question.getNotes()));
            } else if (question.getMetrics().contains("SCREENCRACKED")) {
                questionSummaryMap.put("DEVICE_GLASS", getQuestionSummary(question.getNotes()));
            } else if (question.getMetrics().contains("BATTERYHOLDSCHARGE")) {
                questionSummaryMap.put("DEVICE_POWERS_UP", getQuestionSummary(question.getNotes()));
            }
        }

        ArrayList<Object> cards = new ArrayList<>();

        // powers and holds charge

        EvaluationItem item = new EvaluationItem();
        item.id = "DEVICE_POWERS_UP";
        // Only a missing entry falls back to the resource; notes without a usable pipe give an
        // empty summary, which is not null and so becomes an empty title.
        item.title = questionSummaryMap.get(item.id) != null ? questionSummaryMap.get(item.id) : context.getString(R.string.health_checker__powers_and_holds_charge_question);
        item.hasChevron = true;

        // A true override wins; otherwise the measured flag decides, and null or false in both
        // gives failed, never indeterminate.
        if (usageSummary.getBatteryHoldingCharge_Override() != null && usageSummary.getBatteryHoldingCharge_Override()) {
            item.state = "STATE_PASSED";
        } else if (usageSummary.getBatteryHoldingCharge() != null && usageSummary.getBatteryHoldingCharge()) {
            item.state = "STATE_PASSED";
        } else
            item.state = "STATE_FAILED";

        // The state is computed either way, but the item is added only when both cutoff settings
        // are enabled.
        if (settings.getBatteryPercentageCutoffEnabled() && settings.getBatteryUptimeCutoffEnabled()) {
            cards.add(item);
        }

        // screen cracked

        item = new EvaluationItem();
        item.id = "DEVICE_GLASS";
        item.title = questionSummaryMap.get(item.id) != null ? questionSummaryMap.get(item.id) : context.getString(R.string.health_checker__screen_not_cracked_chipped);
        item.hasChevron = true;

        // Trade info takes priority over the usage summary; the Boolean is uppercased so both
        // sources meet the same "TRUE" and "FALSE" cases, and an empty or other string falls to
        // indeterminate.
        String screenCracked = "";
        if (deviceInfo != null && deviceInfo.screenCracked != null) {
            screenCracked = deviceInfo.screenCracked;
        } else if (usageSummary.isScreenCracked() != null) {
            screenCracked = usageSummary.isScreenCracked().toString().toUpperCase();
        }

        switch (screenCracked) {
            case "TRUE":
                item.text = context.getString(R.string.health_checker__cracked);
                item.state = "STATE_FAILED";
                break;
            case "FALSE":
                item.text = context.getString(R.string.health_checker__no_cracks);
                item.state = "STATE_PASSED";
                break;
            default:
                item.text = context.getString(R.string.health_checker__unknown);
                item.state = "STATE_INDETERMINATE";
                break;
        }

        item.overridesShown = false;

        if (settings.isMirrorTestEnabled() || settings.isBuddyEnabled()) {
            cards.add(item);
        }

        // lcd broken

        item = new EvaluationItem();
        item.id = "DEVICE_TOUCH";
        item.title = questionSummaryMap.get(item.id) != null ? questionSummaryMap.get(item.id) : context.getString(R.string.health_checker__touch_screen_question);
        item.hasChevron = true;

        // Same source priority as the glass item, but neither value is uppercased, so only exactly
        // "TRUE" or "FALSE" match.
        String lcdBroken = "";
        if (deviceInfo != null && deviceInfo.lcdBroken != null) {
            lcdBroken = deviceInfo.lcdBroken;
        } else if (usageSummary.getLcdBroken() != null) {
            lcdBroken = usageSummary.getLcdBroken();
        }

        switch (lcdBroken) {
            case "TRUE":
                item.state = "STATE_FAILED";
                item.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            case "FALSE":
                item.state = "STATE_PASSED";
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            default:
                item.state = "STATE_INDETERMINATE";
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        // The touch item is added with no settings check.
        cards.add(item);

        // buttons

        item = new EvaluationItem();
        item.id = "DEVICE_BUTTON_ALL";
        item.title = questionSummaryMap.get(item.id) != null ? questionSummaryMap.get(item.id) : context.getString(R.string.health_checker__functioning_keys_question);
        item.hasChevron = true;

        // A combined result exists only when all four button results are non-null; otherwise it
        // stays empty and the item is indeterminate. With all four present, one value other than
        // exactly "PASS", such as home "FAIL", fails the whole item.
        String allButtonsWork = "";
        if (usageSummary.getPowerButtonFunctional() != null && usageSummary.getHomeButtonFunctional() != null && usageSummary.getVolumeUpButtonFunctional() != null && usageSummary.getVolumeDownButtonFunctional() != null) {
            if (usageSummary.getPowerButtonFunctional().equals("PASS") && usageSummary.getHomeButtonFunctional().equals("PASS") && usageSummary.getVolumeUpButtonFunctional().equals("PASS") && usageSummary.getVolumeDownButtonFunctional().equals("PASS")) {
                allButtonsWork = "PASS";
            } else { allButtonsWork = "FAIL"; }
        }

        switch (allButtonsWork) {
            case "PASS":
                item.state = "STATE_PASSED";
                item.text = context.getString(R.string.health_checker__working_ok);
                break;
            case "FAIL":
                item.state = "STATE_FAILED";
                item.text = context.getString(R.string.health_checker__test_result_fail);
                break;
            default:
                item.state = "STATE_INDETERMINATE";
                item.text = context.getString(R.string.health_checker__unknown);
                break;
        }

        cards.add(item);

        // condition questions

        if (deviceInfo != null && deviceInfo.completedQuestionnaire != null) {
            ConditionQuestionUtils conditionQuestionUtils = new ConditionQuestionUtils(context);
            List<Question> conditionOfPhoneQuestions = conditionQuestionUtils.getQuestionsForDisplay();
            for (Question question : conditionOfPhoneQuestions) {
                item = createQuestionItem(question);
                cards.add(item);
            }
        }

        return cards;
    }

    /**
     * The item starts indeterminate and keeps that state when no answer is selected; otherwise the
     * answer's positive flag sets passed or failed.
     */
    private EvaluationItem createQuestionItem(Question question) {
        EvaluationItem item = new EvaluationItem();
        item.id = question.getQuestionId();
        item.title = question.getLabel();
        item.summary = getQuestionSummary(question.getNotes());
        item.hasChevron = true;
        item.isCondition = true;
        item.state = "STATE_INDETERMINATE";

        if (question.getSelectedAnswer() != null) {
            item.state = getState(question.getSelectedAnswer().isPositiveAnswer());
        }
        return item;
    }

    /**
     * Returns the trimmed text after the first pipe, or an empty string when notes are empty, lack
     * a pipe or end with it. Example: "Screen|  No cracks " gives "No cracks".
     */
    public String getQuestionSummary(String notes) {
        String summary = "";
        if (!TextUtils.isEmpty(notes)) {
            // extract text after pipe
            int barIndex = notes.indexOf("|");
            if (barIndex > -1 && barIndex < notes.length() - 1) {
                summary = notes.substring(barIndex + 1).trim();
            }
        }
        return summary;
    }

    /**
     * Matching is case-sensitive: PASS, TRUE and WORKING give passed, FAIL, FALSE and NOT_WORKING
     * give failed, and any other string gives indeterminate.
     */
    private String getState(String state) {
        switch (state) {
            case "PASS":
            case "TRUE":
            case "WORKING": return "STATE_PASSED";
            case "FAIL":
            case "FALSE":
            case "NOT_WORKING": return "STATE_FAILED";
        }
        return "STATE_INDETERMINATE";
    }

    // Return the state based on the positive answer
    private String getState(boolean state) {
        // The boolean becomes "true" or "false" and is uppercased to a case the string overload
        // matches, so this path yields only passed or failed.
        return getState(String.valueOf(state).toUpperCase());
    }
}
