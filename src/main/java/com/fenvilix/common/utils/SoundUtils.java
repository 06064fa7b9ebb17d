package com.fenvilix.common.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class SoundUtils {
	/**
	 * Shared by all calls; each new sound replaces the reference to the previous player.
	 */
	private static MediaPlayer player = null;

	public static void playSound(Context context, int soundResourceId) {
		// MediaPlayer.create returns null when the sound cannot be prepared, and then nothing
		// plays.
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(context, soundResourceId);
		if (player != null) {
			player.start();
		}
	}

	public static void playSound(Context context, File soundFile) {
		// A missing file plays nothing.
		if (soundFile.exists()) {
			if (player != null) {
				player.release();
			}
			player = MediaPlayer.create(context, Uri.fromFile(soundFile));
			if (player != null) {
				player.start();
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (player != null) {
			player.release();
		}
		super.finalize();
	};
}
