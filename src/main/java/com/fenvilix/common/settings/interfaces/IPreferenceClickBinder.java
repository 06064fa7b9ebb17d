package com.fenvilix.common.settings.interfaces;

import android.preference.Preference;

/**
 * Handles the clicks of a preference; init runs once when the preference is bound.
 */
public interface IPreferenceClickBinder extends IBinder {
    void init(Preference preference);

    boolean onPreferenceClick(Preference preference);
}
