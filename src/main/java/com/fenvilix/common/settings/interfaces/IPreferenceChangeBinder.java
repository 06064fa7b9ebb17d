package com.fenvilix.common.settings.interfaces;

import android.content.Context;
import android.preference.Preference;

import com.fenvilix.common.settings.model.SettingItem;

/**
 * Stores a changed preference value (true when stored); converter gives the value to show, or null
 * for the stored one.
 */
public interface IPreferenceChangeBinder extends IBinder {
    boolean onPreferenceChange(SettingItem settingItem, Preference preference, Object value);

    Object converter(Context context);
}
