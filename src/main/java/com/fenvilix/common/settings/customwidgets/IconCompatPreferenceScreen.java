package com.fenvilix.common.settings.customwidgets;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

/**
 * Top-level group of a feature's preference file: its title and icon name the entry on the
 * settings screen, and its children are the preferences under it.
 */
public class IconCompatPreferenceScreen extends PreferenceCategory {

    public IconCompatPreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
