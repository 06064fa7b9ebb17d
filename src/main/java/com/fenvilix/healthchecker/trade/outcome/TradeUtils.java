/*
 * Static helpers for trade-in display and links: they check quote expiry, format stored or
 * received prices with a currency symbol, pick a product name, and build a store-locator URL from
 * the device's location. Formatting helpers read fields from an Outcome by TradeConstants keys or
 * from a TradeInfo price, and all of them keep at most two decimals. The URL helper falls back to
 * fixed coordinates when no location is known or location access is refused.
 */
package com.fenvilix.healthchecker.trade.outcome;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;

import java.text.DecimalFormat;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;

public class TradeUtils {

    // Default location used when no last known location is available
    private final static String lat = "40.792240";
    private final static String lng = "-73.1";

    /**
     * Check if current time passed expiration date
     */
    public static boolean isExpired(Outcome outcome) {
        boolean isExpired = false;
        // A missing expiry means never expired; a time exactly equal to now counts as expired,
        // since the test is millis <= 0.
        Date expiryDateTime = (Date) outcome.getValue(TradeConstants.TRADE_IN_VALUE_EXPIRY);
        if (expiryDateTime != null)  {
            long millis = expiryDateTime.getTime() - System.currentTimeMillis();
            isExpired = (millis <= 0);
        }

        return isExpired;
    }

    /**
     * Format the stored price with its currency symbol
     */
    public static String formatPrice(Outcome outcome) {
        String currency = outcome.getValue(TradeConstants.TRADE_IN_VALUE_CURRENCY_CODE);
        String stringPrice = outcome.getValue(TradeConstants.TRADE_IN_VALUE_PRICE);

        String formatedPrice = "";

        if ((stringPrice != null) && !stringPrice.equals("")) {
            // Up to two decimals with none forced: 12.0 prints as "12", 12.499 as "12.5".
            DecimalFormat formatter = new DecimalFormat("0.00");
            formatter.setMinimumFractionDigits(0);

            // Currency.getInstance needs a valid ISO 4217 code, otherwise it throws; getSymbol
            // depends on the default locale, so USD may show as "$" or "US$".
            Currency c = Currency.getInstance(currency);

            Double price = Double.valueOf(stringPrice);
            formatedPrice = c.getSymbol() + formatter.format(price);
        }

        return formatedPrice;
    }

    /**
     * Format up to value
     */
    public static Spanned formatUpToValue(Context context, TradeInfo tradeInfo) {
        return buildPriceSpan(context ,tradeInfo.getPrice().getUpToValue() , tradeInfo.getPrice().getCurrencyCode());
    }

    /**
     * Format quoted value
     */
    public static Spanned formatQuotedValue(Context context, TradeInfo tradeInfo) {
        return buildPriceSpan(context ,tradeInfo.getPrice().getQuotedValue() , tradeInfo.getPrice().getCurrencyCode());
    }

    /**
     * Build price value
     */
    private static Spanned buildPriceSpan(Context context, String price, String currencyCode) {
        Spanned priceSpanned = null;
        // Returns null for an empty price; an empty currency code leaves out the symbol instead of
        // throwing.
        if(!TextUtils.isEmpty(price)) {
            DecimalFormat formatter = new DecimalFormat("0.00");
            formatter.setMinimumFractionDigits(0);
            String formattedPrice = formatter.format(Double.valueOf(price));
            String currencyString = TextUtils.isEmpty(currencyCode) ? "" : Currency.getInstance(currencyCode).getSymbol();
            // The symbol is drawn small and grey and the amount large.
            priceSpanned = HtmlUtils.fromHtml(context, "<font color='#95959A'><small>" + currencyString + "</small></font>"
                    + "<font><big>" + formattedPrice + "</big></font>");
        }
        return priceSpanned;
    }

    public static String getProductName(Context context, Outcome outcome) {
        String productName = outcome.getValue(TradeConstants.TRADE_IN_VALUE_PRODUCT_NAME);
        // Falls back to the device's marketing name from Hub settings when no product name is
        // stored.
        if(TextUtils.isEmpty(productName)) {
            productName = Hub.getSettings(context).getMarketingName();
        }
        return productName;
    }

    public static String getStoreLocatorUrl(Context context) {
        final String url = context.getString(R.string.store_locator__store_locator_url);
        String outcome;
        try {
            String lat = TradeUtils.lat;
            String lng = TradeUtils.lng;
            LocationManager locationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
            // GPS last-known location is tried first, then the network provider; if both are null
            // the default coordinates stay.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if(location != null) {
                lat = location.getLatitude() + "";
                lng = location.getLongitude() + "";
            }
            final String latitude = lat;
            final String longitude = lng;
            outcome = appendQueryParams(url, new HashMap<String, String>() {{
                put("reqSrc", "SampleCo");
                put("latitude", latitude);
                put("longitude", longitude);
            }});
        }
        catch (SecurityException e1) {
            Log.e("TradeUtils","Returning url with default location");
            outcome = appendQueryParams(url, new HashMap<String, String>() {{
                put("reqSrc", "SampleCo");
                put("latitude", lat);
                put("longitude", lng);
            }});
        }
        return outcome;
    }

    private static String appendQueryParams(String url, HashMap<String,String> map) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if(map != null) {
            // HashMap gives no fixed order, so parameter order in the URL can vary;
            // appendQueryParameter encodes each value.
            for(String key : map.keySet()) {
                builder.appendQueryParameter(key, map.get(key));
            }
        }
        return builder.toString();
    }
}
