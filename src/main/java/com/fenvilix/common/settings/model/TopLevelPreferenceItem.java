/*
 * Pairs a display name with an icon; only the name takes part in equality and hashing, so two
 * items with one name and different icons are equal.
 */
package com.fenvilix.common.settings.model;

import android.graphics.drawable.Drawable;

/**
 * Class to capture the Preference Item name and the icon
 */
public class TopLevelPreferenceItem {

    public String name;
    public Drawable icon;

    @Override
    public int hashCode() {
        int result = (name == null) ? 0 : name.hashCode();
        return result + 21;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance is never equal to a plain item.
        if (getClass() != obj.getClass())
            return false;
        TopLevelPreferenceItem other = (TopLevelPreferenceItem) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }
}
