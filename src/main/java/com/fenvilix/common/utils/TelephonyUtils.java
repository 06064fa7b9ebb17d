package com.fenvilix.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class TelephonyUtils {

    /**
     * Ends the current call through the hidden telephony interface found by reflection.
     */
    public static void hangUp(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method getITelephony = telephonyManager.getClass().getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
            Object iTelephony = getITelephony.invoke(telephonyManager);
            Method endCall = iTelephony.getClass().getDeclaredMethod("endCall");
            endCall.setAccessible(true);
            endCall.invoke(iTelephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
