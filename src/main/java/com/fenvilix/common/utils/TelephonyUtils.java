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
            Method m1 = telephonyManager.getClass().getDeclaredMethod("getITelephony");
            m1.setAccessible(true);
            Object iTelephony = m1.invoke(telephonyManager);
            Method m3 = iTelephony.getClass().getDeclaredMethod("endCall");
            m3.setAccessible(true);
            m3.invoke(iTelephony);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
