package com.fenvilix.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

	/**
	 * Entity-escaped input is turned back into markup first, so "&lt;b&gt;" is rendered as bold
	 * rather than shown as text.
	 */
	public static Spanned fromHtml(final Context context, String htmlData) {
		Spanned spannedHtml = null;
		htmlData = CharEncoding.reverseUnescapeChars(htmlData);
		// The flags overload only exists from API 24; older devices use the single-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			spannedHtml = Html.fromHtml(htmlData, Html.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
				@Override
				@TargetApi(21)
				public Drawable getDrawable(String source) {
					// An image source is looked up as the name of a drawable resource in this
					// app's package.
					int resourceId = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
					if (resourceId == 0) {
						return null;
					}
					Drawable drawable = context.getResources().getDrawable(resourceId, context.getTheme());
					if (drawable != null) {
						// Bounds are set to the intrinsic size because a drawable with empty
						// bounds draws nothing inside the text.
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					}
					return drawable;
				}
			}, null);
		} else {
			spannedHtml = Html.fromHtml(htmlData, new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					int resourceId = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
					if (resourceId == 0) {
						return null;
					}
					Drawable drawable = context.getResources().getDrawable(resourceId);
					if (drawable != null) {
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					}
					return drawable;
				}
			}, null);
		}

		return spannedHtml;
	}

}
