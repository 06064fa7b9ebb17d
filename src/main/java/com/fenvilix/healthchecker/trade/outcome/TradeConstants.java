/*
 * Names the stored trade-in records and the fields inside them. The TRADE_IN_STORED_ keys join the
 * Diagnostics feature name with a suffix, giving each record its own Outcome feature key. The
 * TRADE_IN_VALUE_ names are keys for values set inside an Outcome, such as price, currency code,
 * quote ID and expiry. The TRADE_IN_STEP_ strings name trade-in stages.
 */
package com.fenvilix.healthchecker.trade.outcome;

import com.fenvilix.common.state.enums.ConfigFeature;

import java.io.Serializable;

/**
 * Trade in trade store keys
 */
public class TradeConstants implements Serializable {
  /**
   * All stored keys derive from this, so changing it orphans rows saved under the old names.
   */
  public static final String TRADE_IN_FEATURE = ConfigFeature.Diagnostics.toString();
  public static final String TRADE_IN_STORED_CURRENT_VALUE = TRADE_IN_FEATURE + "_CURRENTVALUE";
  public static final String TRADE_IN_STORED_PRODUCT = TRADE_IN_FEATURE + "_PRODUCT";
  public static final String TRADE_IN_STORED_UP_TO_VALUE = TRADE_IN_FEATURE + "_UPTO";
  public static final String TRADE_IN_STORED_RESERVATION = TRADE_IN_FEATURE + "_RESERVATION";
  public static final String TRADE_IN_STORED_QUESTIONS = TRADE_IN_FEATURE + "_QUESTIONS";

  public static final String TRADE_IN_STEP_ESTIMATE = "ESTIMATE";
  public static final String TRADE_IN_STEP_QUOTE = "QUOTE";
  public static final String TRADE_IN_STEP_EXPIRED = "EXPIRED";

  /**
   * These value keys are shared by each outcome; the same PRICE key holds the up-to or quoted
   * price depending on the outcome's feature.
   */
  public static final String TRADE_IN_VALUE_QUOTEID = "QUOTEID";
  public static final String TRADE_IN_VALUE_ENGAGEMENT_ID = "MESSAGE_ID";
  public static final String TRADE_IN_VALUE_EXPIRY = "EXPIRY";
  public static final String TRADE_IN_VALUE_PRICE = "PRICE";
  public static final String TRADE_IN_VALUE_CURRENCY_CODE = "CURRENCY_CODE";
  public static final String TRADE_IN_VALUE_PRODUCT = "PRODUCT";
  public static final String TRADE_IN_VALUE_QUESTIONS_AS_JSON = "QUESTIONS";
  public static final String TRADE_IN_VALUE_INTERNALID = "INTERNALID";
  public static final String TRADE_IN_VALUE_REDEEM_MESSAGE = "REDEEM_MESSAGE";
  public static final String TRADE_IN_VALUE_PRODUCT_NAME = "PRODUCT_NAME";
}
