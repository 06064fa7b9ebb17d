/*
 * Loads typefaces from the app's "fonts/" asset folder and keeps them in one static map, so each
 * key is loaded from assets only once per process. getFonts keys the cache by file name, and
 * addFont keys it by a caller-chosen descriptor. updateView walks a view tree and gives each
 * TextView the typeface registered as "BOLD" or "NORMAL". Those descriptors must be registered
 * through addFont first, or views keep their current typeface.
 */
package com.fenvilix.common.utils.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {

	private static Map<String, Typeface> fontCache = new HashMap<String, Typeface>();

	public static Typeface getFonts(Context c, String font) {
		Typeface tf = fontCache.get(font);
		if (tf == null) {
			// The asset path is the folder plus the name, so "icomoon.ttf" is read from
			// "fonts/icomoon.ttf".
			tf = Typeface.createFromAsset(c.getAssets(), "fonts/" + font);
			fontCache.put(font, tf);
		}
		return tf;
	}
	
	public static Typeface addFont(Context c, String descriptor, String font) {
		Typeface tf = fontCache.get(descriptor);
		if (tf == null) {
			tf = Typeface.createFromAsset(c.getAssets(), "fonts/" + font);
			fontCache.put(descriptor, tf);
		}
		return tf;
	}
	
	public static Typeface getFont(String descriptor) {
		return fontCache.get(descriptor);
	}

	public static void updateView(View view) {
		if (view != null) {
			applyFontToTree(view);
		}
	}

	/**
	 * Child groups are handled by recursion, so TextViews at any depth are reached; a view that is
	 * not a group is handled directly.
	 */
	private static void applyFontToTree(View view) {
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				if (child instanceof ViewGroup) {
					applyFontToTree(child);
				} else {
					applyFont(child);
				}
			}
		} else {
			applyFont(view);
		}
	}

	private static void applyFont(View view) {
		if (view instanceof TextView) {
			// A view with no typeface counts as not bold and gets the "NORMAL" font.
			if (((TextView) view).getTypeface() != null && ((TextView) view).getTypeface().isBold()) {
				Typeface tf = getFont("BOLD");
				if (tf != null) {
					((TextView) view).setTypeface(tf);
				}
			} else {
				Typeface tf = getFont("NORMAL");
				if (tf != null) {
					((TextView) view).setTypeface(tf);
				}
			}
		}
	}
}
