/*
 * Reads the JSON body of a failed Retrofit call as an error code plus a list of messages, and
 * reduces it to one string. A second helper picks a localized fallback message from the kind of
 * failure instead of from the body.
 */
package com.fenvilix.core.multidevice.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.R;

import java.io.Serializable;
import java.util.List;

import retrofit.RetrofitError;

public class ErrorResponse implements Serializable {

    @SerializedName("Errors")
    List<String> errors;
    @SerializedName("ErrorCode")
    String errorCode;

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "errors=" + errors +
                ", errorCode='" + errorCode + '\'' +
                '}';
    }

    /**
     * Tries the ErrorCode field first, then the first entry of Errors, then the whole toString
     * form. A null parsed body gives an empty string. Any RuntimeException during conversion or
     * field access leaves "UNKNOWN", including the one thrown when ErrorCode is empty and Errors
     * is absent. Example: empty ErrorCode with Errors ["Bad tag"] returns "Bad tag".
     */
    public static String getErrorCodeOrMsg(RetrofitError errorObject) {
        String errorMessage = "UNKNOWN";
        try {
            ErrorResponse errorResponse = (ErrorResponse) errorObject.getBodyAs(ErrorResponse.class);

            if (errorResponse == null) {
                errorMessage = "";
            } else if (!TextUtils.isEmpty(errorResponse.errorCode)) {
                errorMessage = errorResponse.errorCode;
            } else if (!errorResponse.errors.isEmpty()) {
                errorMessage = errorResponse.errors.get(0);
            } else {
                errorMessage = errorResponse.toString();
            }
        } catch (RuntimeException e) {
            // failure to convert or anything, just return "UNKNOWN"
        }
        return errorMessage;
    }

    /**
     * NETWORK failures get the lost-connection string, and every other kind gets the general
     * registration error string.
     */
    public static String getDefaultErrorString(Context context, RetrofitError.Kind kind) {
        String defaultString = "";
        if (kind == RetrofitError.Kind.NETWORK) {
            defaultString = context.getString(R.string.common__lost_wifi_connection);
        } else {
            defaultString = context.getString(R.string.registration__error);
        }
        return defaultString;
    }
}
