/*
 * Keeps trade-in quote results: it sends quote requests, turns each received TradeInfo into stored
 * Outcome records keyed by TradeConstants names, and reads them back as prices, a percentage, text
 * and questionnaire answers. One shared instance from getInstance wraps the application context
 * and holds the listener map. Each getter opens a new OutcomeDao and reads the stored row for its
 * key, so it reflects whatever storeTradeInfo or storeQuestions last wrote.
 * notifyTradeInfoReceived stores a result before passing it to listeners, while notifyQuoteFailed
 * only passes the error on.
 */
package com.fenvilix.healthchecker.trade;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.trade.outcome.TradeUtils;
import com.fenvilix.healthchecker.upload.dto.CompletedAnswer;
import com.fenvilix.healthchecker.upload.dto.CompletedQuestionnaire;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.Question;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

/**
 * Manage updates to the trade in information.
 */
public class TradeManager extends ContextWrapper {
  private static volatile TradeManager instance;

  /**
   * Keyed by the listener's canonical class name, so at most one listener per class is held; a
   * second instance of the same class is ignored until the first is unregistered.
   */
  private HashMap<String, TradeInfoInterface> listeners = new HashMap<String, TradeInfoInterface>();

  private TradeManager(Context context) {
    super(context);
  }

  /**
   * Synchronized lazy creation; the wrapped context is the application context, not the caller's,
   * so the singleton does not keep an activity alive.
   */
  public static synchronized TradeManager getInstance(Context context) {
    if(instance == null) {
      instance = new TradeManager(context.getApplicationContext());
    }
    return instance;
  }

  public void requestQuote(DeviceTradeInfo deviceTradeInfo) {
    DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(this);
    // A cached IMEI wins; only when none is stored and the phone permission is granted is the
    // device ID read and saved for next time. Without either, the request goes out with whatever
    // imei the caller set.
    if(!TextUtils.isEmpty(diagnosticsSettingsAdapter.getDeviceImei())) {
      deviceTradeInfo.imei = diagnosticsSettingsAdapter.getDeviceImei();
    }
    else if(PermissionHelper.hasPermission(this, UserPermission.PHONE)){
      deviceTradeInfo.imei = DeviceUtils.getDeviceId(this);
      diagnosticsSettingsAdapter.setDeviceImei(deviceTradeInfo.imei);
    }
    // The IMEI lookup and caching above run even when trade is disabled; only the network request
    // is skipped.
    if (diagnosticsSettingsAdapter.tradeEnabled()) {
      new TradeWS(this).getQuote(deviceTradeInfo);
    }
  }

  public Outcome getUpToValueOutcome() {
    return new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_UP_TO_VALUE);
  }

  public Outcome getCurrentValueOutcome() {
    return new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE);
  }

  /**
   * Returns current price as a percent of the up-to price, or null when either outcome or price is
   * missing or empty. Example: up-to "200" and current "150" give 150 / 200 * 100 = 75.0. Prices
   * are stored as text, so non-numeric text makes Double.valueOf throw NumberFormatException.
   */
  public Double getPercentage() {
    Outcome currentValue = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE);
    Outcome upToValue = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_UP_TO_VALUE);
    Double percentage = null;

    if (upToValue != null && currentValue != null && upToValue.getValue(TradeConstants.TRADE_IN_VALUE_PRICE) != null &&
            currentValue.getValue(TradeConstants.TRADE_IN_VALUE_PRICE) != null &&
            !(upToValue.getValue(TradeConstants.TRADE_IN_VALUE_PRICE)).equals("") && !(currentValue.getValue(TradeConstants.TRADE_IN_VALUE_PRICE)).equals("")) {

      Log.d("PERCENTAGE", upToValue.getValue(TradeConstants.TRADE_IN_VALUE_PRICE) + " : " + currentValue.getValue(TradeConstants.TRADE_IN_VALUE_PRICE));

      double max = Double.valueOf((String)upToValue.getValue(TradeConstants.TRADE_IN_VALUE_PRICE));
      double maxCurrent = Double.valueOf((String)currentValue.getValue(TradeConstants.TRADE_IN_VALUE_PRICE));

      Log.d("PERCENTAGE", max + " : " + maxCurrent);

      percentage = (maxCurrent / max) * 100;

    }
    return percentage;
  }

  /**
   * Built from the current-value outcome, not the up-to one; returns null when no current value
   * has been stored.
   */
  public String getWorthDescription() {
    Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE);
    if(outcome != null) {
      return String.format("Your %1$s is worth up to %2$s with quote ID %3$s"
              , TradeUtils.getProductName(this, outcome)
              , TradeUtils.formatPrice(outcome)
              , outcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTEID));
    }
    else {
      return null;
    }
  }

  public String getCurrentValueText() {
    Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_CURRENT_VALUE);
    if(outcome != null) {
      return TradeUtils.formatPrice(outcome);
    }
    else {
      return null;
    }
  }

  public String getUpToValueText() {
    Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_UP_TO_VALUE);
    if(outcome != null) {
      return TradeUtils.formatPrice(outcome);
    }
    else {
      return null;
    }
  }

  public void storeTradeInfo(TradeInfo tradeInfo) {
    // An ineligible result stores a FAIL outcome under the up-to key for an estimate or the
    // current-value key for a quote, with no price values.
    if(tradeInfo.eligible.equalsIgnoreCase("FALSE") ) {
      Outcome outcome = new Outcome();
      outcome.feature = tradeInfo.isEstimate ? TradeConstants.TRADE_IN_STORED_UP_TO_VALUE : TradeConstants.TRADE_IN_STORED_CURRENT_VALUE;
      outcome.state = Outcome.State.FAIL;
      OutcomeEvent.storeOutcome(this, outcome);
    }
    else {
      Outcome outcome;
        outcome = new Outcome();
        // For an eligible result the up-to outcome is always written.
        outcome.feature = TradeConstants.TRADE_IN_STORED_UP_TO_VALUE;
        outcome.state = Outcome.State.SUCCESS;
        outcome.setValue(TradeConstants.TRADE_IN_VALUE_PRICE, tradeInfo.getPrice().getUpToValue());
        outcome.setValue(TradeConstants.TRADE_IN_VALUE_CURRENCY_CODE, tradeInfo.getPrice().getCurrencyCode());
        outcome.setValue(TradeConstants.TRADE_IN_VALUE_QUOTEID, tradeInfo.quoteId);
        outcome.setValue(TradeConstants.TRADE_IN_VALUE_EXPIRY, tradeInfo.getPrice().getExpiryDate());
        OutcomeEvent.storeOutcome(this, outcome);
        // The current-value outcome is written only when a quote ID or quoted value is present;
        // otherwise this call writes nothing to that key.
        if (!TextUtils.isEmpty(tradeInfo.quoteId) || tradeInfo.getPrice().getQuotedValue() != null) {
        outcome = new Outcome();
        outcome.feature = TradeConstants.TRADE_IN_STORED_CURRENT_VALUE;
        outcome.state = Outcome.State.SUCCESS;
        outcome.setValue(TradeConstants.TRADE_IN_VALUE_PRICE, tradeInfo.getPrice().getQuotedValue());
        outcome.setValue(TradeConstants.TRADE_IN_VALUE_CURRENCY_CODE, tradeInfo.getPrice().getCurrencyCode());
        outcome.setValue(TradeConstants.TRADE_IN_VALUE_QUOTEID, tradeInfo.quoteId);
        outcome.setValue(TradeConstants.TRADE_IN_VALUE_EXPIRY, tradeInfo.getPrice().getExpiryDate());

        OutcomeEvent.storeOutcome(this, outcome);
      }

      if(tradeInfo.containsQuestions()) {
        storeQuestions(tradeInfo.getQuestions());
      }
    }
  }

  /**
   * Deletes by feature key only, so any Outcome with the same feature clears the stored row.
   */
  public void clearOutcome(Outcome outcome) {
    new OutcomeDao(getApplicationContext()).delete(outcome.feature);
  }

  public boolean hasValidQuote() {
    boolean hasValidQuote = false;

    Outcome outcome = getUpToValueOutcome();

    // A stored price with no expiry date counts as valid, since isExpired treats a missing date as
    // not expired.
    if (outcome != null && outcome.getValue(TradeConstants.TRADE_IN_VALUE_PRICE) != null && !TradeUtils.isExpired(outcome)) {
      hasValidQuote = true;
    }

    return hasValidQuote;
  }

  public void notifyTradeInfoReceived(TradeInfo tradeInfo) {
    // Storing comes before the callbacks. Listeners are called in HashMap iteration order, which
    // is not defined.
    storeTradeInfo(tradeInfo);
    for (TradeInfoInterface l : listeners.values()) {
      l.onTradeInfoReceived(tradeInfo);
    }
  }

  public void notifyQuoteFailed(RetrofitError error) {
    for (TradeInfoInterface l : listeners.values()) {
      l.onTradeQuoteFailed(error);
    }
  }

  public void storeQuestions(List<Question> questions) {
    Outcome outcome = new Outcome();
    outcome.feature = TradeConstants.TRADE_IN_STORED_QUESTIONS;
    outcome.state = Outcome.State.SUCCESS;
    outcome.setValue(TradeConstants.TRADE_IN_VALUE_QUESTIONS_AS_JSON, toQuestionsJson(questions));
    OutcomeEvent.storeOutcome(this, outcome);
  }

  public List<Question> getStoredQuestions() {
    Outcome outcome = new OutcomeDao(this).getItem(TradeConstants.TRADE_IN_STORED_QUESTIONS);
    List<Question> questions = new ArrayList<Question>();

    if (outcome != null) {
      // Questions are stored as one JSON array string and parsed back into a new mutable list.
      questions = fromQuestionsJson((String) (outcome.getValue(TradeConstants.TRADE_IN_VALUE_QUESTIONS_AS_JSON)), Question[].class);
    }

    return questions;
  }

  public CompletedQuestionnaire getCompletedQuestionnaire() {
    CompletedQuestionnaire completedQuestionnaire;

    // With no stored questions, the questionnaire is returned without setting answers. Each
    // getStoredQuestions call parses the JSON again.
    if (getStoredQuestions().isEmpty()) {
      completedQuestionnaire = new CompletedQuestionnaire();
    }
    else {
      Set<CompletedAnswer> completedAnswers = new HashSet<CompletedAnswer>();

      for (Question question : getStoredQuestions()) {
        // Questions with no selected answer are left out of the answer set.
        if (question.getSelectedAnswer() != null) {
          CompletedAnswer completedAnswer = new CompletedAnswer();
          completedAnswer.setQuestionId(question.getQuestionId());
          completedAnswer.setAnswerValue(question.getSelectedAnswer().getAnswerValue());
          completedAnswers.add(completedAnswer);
        }
      }

      completedQuestionnaire = new CompletedQuestionnaire();
      completedQuestionnaire.setAnswers(completedAnswers);
    }

    return completedQuestionnaire;
  }

  private static String toQuestionsJson(List<Question> list) {
    // The TypeToken keeps the List<Question> element type for Gson.
    return new Gson().toJson(list, new TypeToken<List<Question>>() {
    }.getType());
  }

  private static <T> List<T> fromQuestionsJson(final String json, final Class<T[]> clazz) {
    T[] arr = new Gson().fromJson(json, clazz); //from gson
    // Arrays.asList is fixed-size; copying it into an ArrayList lets callers add or remove items.
    return new ArrayList<T>(Arrays.asList(arr)); //varargs
  }

  public interface TradeInfoInterface {
    public void onTradeInfoReceived(TradeInfo tradeInfo);
    public void onTradeQuoteFailed(RetrofitError error);
    public void onTradeEstimationFailed(RetrofitError error);
  }

  public <T> void registerListener(T listener) {
    // Objects that do not implement TradeInfoInterface are silently ignored.
    if (listener instanceof TradeInfoInterface && !isListenerRegistered(listener)) {
      listeners.put(listener.getClass().getCanonicalName(), (TradeInfoInterface) listener);
    }
  }

  public <T> boolean isListenerRegistered(T listener) {
    return listeners.containsKey(listener.getClass().getCanonicalName());
  }

  /**
   * Removes the entry for the listener's class, whichever instance of that class was registered.
   */
  public <T> void unregisterListener(T listener) {
    if (listener instanceof TradeInfoInterface && isListenerRegistered(listener)) {
      listeners.remove(listener.getClass().getCanonicalName());
    }
  }
}
