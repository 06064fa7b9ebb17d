/*
 * Holds one preview frame: its size, its raw bytes and an ARGB bitmap of the same size. It also
 * declares the callbacks that deliver frames and draw them.
 */
package com.fenvilix.healthchecker.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;

@SuppressWarnings("deprecation")
public class Frame
{
	public interface FrameCallback
	{
		void onFrame (Frame frame);
	}

	public interface DrawCallback extends FrameCallback
	{
		void onDraw(Canvas canvas, Frame frame);
	}

	public final int width;
	public final int height;
	public final byte[] data;
	public final Bitmap bitmap;

	public Frame (int width, int height, byte[] data)
	{
		this.width = width;
		this.height = height;
		this.data = data;
		// The bitmap is created blank at 4 bytes per pixel, so a 640×480 frame costs 1,228,800
		// bytes until recycle is called.
		this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public void recycle ()
	{
		bitmap.recycle();
	}
}
