/*
 * Exposes native image routines from diag-lib, loaded together with the OpenCV Java library when
 * the class is first used, OpenCV first. Methods taking a long matAddr expect the native address
 * of an OpenCV Mat; the rest work on Bitmaps, file names or raw frame buffers.
 */
package com.fenvilix.healthchecker;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.opencv.core.RotatedRect;

public class DiagLib
{

    static
    {
        System.loadLibrary("opencv_java3");
        System.loadLibrary("diag-lib");
    }


    public static native Rect detectScreen(long matAddr);

    public static native RotatedRect detectQR(long matAddr);

    public static native void cropDevice(String filename, String full, int width, int height);

    public static native void resetQR();

    public static native Bitmap test(String filename, int Xa, int Ya, int Xb, int Yb, int Xc, int Yc);

    public static native void cropDeviceBounds(String filename, String full, int x, int y, int width, int height, int angle);

    public static native Bitmap testMarker(Bitmap bitmap);

    public static native void handleFrame(int width, int height, byte[] byteBuff, Bitmap glowGuide);

    public static native void createFrame(int width, int height, Bitmap inBitmap, byte[] byteBuff, byte[] yOut, float guideWidth);

    public static native void showAnomalies(Bitmap inBitmap);
}
