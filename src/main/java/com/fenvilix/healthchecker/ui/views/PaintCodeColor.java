/*
 * Static colour helpers built on android.graphics.Color. The HSV methods convert a packed colour
 * to hue, saturation and value, read or replace one component, and convert back with the original
 * alpha. The blend methods mix each ARGB channel linearly toward another colour.
 */
package com.fenvilix.healthchecker.ui.views;

import android.graphics.Color;

public class PaintCodeColor extends Color {


    /**
     * Fills hue in [0, 360) and saturation and value in [0, 1]. Alpha is dropped here, and the
     * callers put it back.
     */
    private static float[] ColorToHSV(int color) {
        float[] ret = new float[3];
        RGBToHSV(red(color), green(color), blue(color), ret);
        return ret;
    }

    public static int colorByChangingHue(int baseColor, float newHue)
    {
        float[] hsv = ColorToHSV(baseColor);
        hsv[0] = newHue;
        return HSVToColor(alpha(baseColor), hsv);
    }

    public static int colorByChangingSaturation(int baseColor, float newSaturation)
    {
        float[] hsv = ColorToHSV(baseColor);
        hsv[1] = newSaturation;
        return HSVToColor(alpha(baseColor), hsv);
    }

    public static int colorByChangingValue(int baseColor, float newValue)
    {
        float[] hsv = ColorToHSV(baseColor);
        hsv[2] = newValue;
        return HSVToColor(alpha(baseColor), hsv);
    }

    public static float hue(int baseColor)
    {
        float[] hsv = ColorToHSV(baseColor);
        return hsv[0];
    }

    public static float saturation(int baseColor)
    {
        float[] hsv = ColorToHSV(baseColor);
        return hsv[1];
    }

    public static float brightness(int baseColor)
    {
        float[] hsv = ColorToHSV(baseColor);
        return hsv[2];
    }

    public static int colorByChangingAlpha(int baseColor, int newAlpha)
    {
       return argb(newAlpha, red(baseColor), green(baseColor), blue(baseColor));
    }

    public static int colorByBlendingColors(int baseColor, float blend, int mergeColor)
    {
        // Blend 0 gives baseColor and blend 1 gives mergeColor. The casts truncate, so red 200
        // mixed with 100 at 0.25 gives 175, and 101 with 100 at 0.5 gives 100.
        return argb( (int) (alpha(baseColor) * (1 -blend) + alpha(mergeColor) * blend),
                     (int) (red(baseColor) * (1 -blend) + red(mergeColor) * blend),
                     (int) (green(baseColor) * (1 -blend) + green(mergeColor) * blend),
                     (int) (blue(baseColor) * (1 -blend) + blue(mergeColor) * blend));
    }

    public static int colorByApplyingHighlight(int baseColor, float blend)
    {
        // White takes the base alpha, so only the colour channels change; red 100 at blend 0.5
        // becomes 177.
        return colorByBlendingColors(baseColor, blend, colorByChangingAlpha(Color.WHITE, alpha(baseColor)));
    }

    public static int colorByApplyingShadow(int baseColor, float blend)
    {
        return colorByBlendingColors(baseColor, blend, colorByChangingAlpha(Color.BLACK, alpha(baseColor)));
    }

}
