/*
 * Reads display settings into a ScreenInfo from system settings and the WindowManager. The
 * resolution is read first, outside the try. Brightness, brightness mode, timeout and stay-on are
 * then read in that order inside one try, so if a setting is missing, it and every later one stay
 * unset and the partly filled object is still returned.
 */
package com.fenvilix.healthchecker.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fenvilix.healthchecker.dtos.ScreenInfo;

public class ScreenSettings
{
    private final String brightnessModeAuto = "AUTOMATIC";
    private final String brightnessModeManual = "MANUAL";
    /**
     * These three labels are what readStayOnWhilePluggedIn returns for charger values 1, 2 and 4;
     * they are not used for timeout or resolution.
     */
    private final String getScreenTimeout = "BATTERY_PLUGGED_AC";
    private final String getStayOnWhilePluggedIn = "BATTERY_PLUGGED_USB";
    private final String getScreenResolution = "BATTERY_PLUGGED_WIRELESS";
    private final String stayOnNever = "NEVER";

    private Context context;

    public ScreenSettings(Context context)
    {
        this.context = context;
    }

    public ScreenInfo read()
    {
        ScreenInfo ssi = new ScreenInfo();
        ssi.setScreenResolution(readScreenResolution());
        // The screen type is always set to an empty string.
        ssi.setScreenType("");

        try
        {
            ssi.setScreenBrightness(readBrightness());
            ssi.setScreenBrightnessMode(readBrightnessMode());
            ssi.setScreenTimeout(readScreenTimeout());
            ssi.setStayOnWhilePluggedIn(readStayOnWhilePluggedIn());
        }
        catch (Settings.SettingNotFoundException ex)
        {
            // The exception is only printed; the caller never sees it.
            ex.printStackTrace();
        }

        return ssi;
    }


    public Float readBrightness() throws Settings.SettingNotFoundException
    {
        int result = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);

        // Scales the 0–255 setting to a fraction. For example, 128 gives 128/255 ≈ 0.502.
        return (float)(result/255.0);
    }

    public String readBrightnessMode() throws Settings.SettingNotFoundException
    {

        // Any value other than the manual or automatic constant leaves the result null.
        int midInt = android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
        String midStr = null;
        switch(midInt)
        {
            case android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
                midStr = brightnessModeManual;
                break;
            case android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
                midStr = brightnessModeAuto;
                break;
            default:
                break;
        }

        return midStr;
    }

    public Integer readScreenTimeout() throws Settings.SettingNotFoundException
    {
        long result = Settings.System.getLong(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);

        // Converts milliseconds to whole seconds, truncating. For example, 30000 gives 30 and 1500
        // gives 1.
        return (int)(result/1000.0);
    }

    public String readStayOnWhilePluggedIn() throws Settings.SettingNotFoundException
    {
        int midInt;
        String midStr = null;

        // Below API 17 no read is made and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            midInt = Settings.System.getInt(context.getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
            // The setting is a bit mask of charger types, so a combination such as 3 (AC plus USB)
            // matches no case and returns null.
            switch(midInt)
            {
                case 0:
                    midStr = stayOnNever;
                    break;
                case 1: //BatteryManager.BATTERY_PLUGGED_AC
                    midStr = getScreenTimeout;
                    break;
                case 2: //BatteryManager.BATTERY_PLUGGED_USB
                    midStr = getStayOnWhilePluggedIn;
                    break;
                case 4: //BatteryManager.BATTERY_PLUGGED_WIRELESS
                    midStr = getScreenResolution;
                    break;
            }
        }

        return midStr;

    }

    public String readScreenResolution()
    {
        DisplayMetrics metrics= new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        // Formats as width then height in pixels, for example "1080x1920".
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

}
