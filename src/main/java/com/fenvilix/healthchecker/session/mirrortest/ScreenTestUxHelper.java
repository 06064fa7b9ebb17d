/*
 * Static helpers, plus two instance methods for the system bars, adjust a given activity's window
 * and give sound or vibration feedback. Methods that change window attributes post the change with
 * runOnUiThread, so they can be called from any thread and the change takes effect later.
 */
package com.fenvilix.healthchecker.session.mirrortest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

/**
 * This class is used as a helper class, to perform some common UI related functions
 */
public class ScreenTestUxHelper
{

	/**
	 * Overrides the brightness of this activity's window only, not the device-wide setting.
	 */
	public static void adjustScreenBrightness(final Activity activity, final float value)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
				layout.screenBrightness = value; // value 0.0 - 1.0
				activity.getWindow().setAttributes(layout);
			}
		});
	}


	/**
	 * Reads on the calling thread, so a change still queued by adjustScreenBrightness may not show
	 * yet. With no override set, the result is BRIGHTNESS_OVERRIDE_NONE, a negative value.
	 */
	public static float getCurrentScreenBrightness(Activity activity)
	{
		WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
		return layout.screenBrightness; // value 0.0 - 1.0
	}


	public static void restoreScreenBrightness(final Activity activity)
	{
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				WindowManager.LayoutParams layout = activity.getWindow().getAttributes();
				// BRIGHTNESS_OVERRIDE_NONE drops the window override, so the system brightness
				// applies again.
				layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				activity.getWindow().setAttributes(layout);
			}
		});
	}


	/**
	 * Plays a universal beep
	 */
	public static void playBeep()
	{
		// Plays on the alarm stream at volume 50 of 100 for 50 ms. The generator is released 100
		// ms later on the main thread, after the tone has ended, to free its native resources.
		final ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, 50);
		toneGen.startTone(93, 50);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run()
			{
				toneGen.release();
			}
		}, 100);
	}


	public static void vibrate(Activity activity, int milliSeconds)
	{
		Vibrator vibrator;

		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The duration is in milliseconds, and the call needs the VIBRATE permission.
		vibrator.vibrate(milliSeconds);
	}


	/**
	 * This method hides the title bar and the menu bar
	 * Only works on API 11 (Honeycomb) and above...
	 */
	public void hideSystemUI(final Activity activity)
	{
		// Does nothing for a null activity, as showSystemUI does too.
		if ( (activity != null) && (Build.VERSION.SDK_INT >= 11) ) {
			activity.runOnUiThread(new Runnable() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void run()
				{

					// FLAG_FULLSCREEN hides the status bar, and the flags below also hide the
					// navigation bar. IMMERSIVE keeps the bars hidden while the user interacts,
					// until they swipe from an edge.
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
						activity.getWindow().getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
										| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_IMMERSIVE
										| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  // hides the navigation bar
										| View.SYSTEM_UI_FLAG_FULLSCREEN
						);
					}

				}
			});
		}
	}


	/**
	 * This method undoes a hideSystemUI call
	 */
	public void showSystemUI(final Activity activity)
	{
		if ( (activity != null) && (Build.VERSION.SDK_INT >= 11) ) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{

					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
						// SYSTEM_UI_FLAG_VISIBLE clears all the flags set by hideSystemUI in one
						// call.
						activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}

				}
			});
		}
	}

}
