package com.fenvilix;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * DiagLib's native libraries (opencv_java3, diag-lib) are not here; on the JVM its class loads nothing
 * and the two frame calls the camera screens make do the plain work: the camera frame's luminance
 * (the Y plane that leads an NV21 frame) goes into the frame's bitmap as grey, and createFrame also
 * samples it every scale-th pixel into the detector's image. Registered for every run in
 * robolectric.properties.
 */
@Implements(className = "com.fenvilix.healthchecker.DiagLib", isInAndroidSdk = false)
public class DiagLibOnTheJvm
{
	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected static void handleFrame(int width, int height, byte[] byteBuff, Bitmap glowGuide)
	{
		grey(width, height, byteBuff, glowGuide);
	}

	@Implementation
	protected static void createFrame(int width, int height, Bitmap inBitmap, byte[] byteBuff, byte[] yOut, float guideWidth)
	{
		grey(width, height, byteBuff, inBitmap);
		int scale = Math.max(1, (int) guideWidth);
		int outWidth = width / scale;
		int outHeight = height / scale;
		for (int y = 0; y < outHeight; y++)
			for (int x = 0; x < outWidth; x++)
				yOut[y * outWidth + x] = byteBuff[y * scale * width + x * scale];
	}

	private static void grey(int width, int height, byte[] y, Bitmap bitmap)
	{
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = Color.rgb(y[i] & 0xff, y[i] & 0xff, y[i] & 0xff);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
