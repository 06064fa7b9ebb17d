package com.fenvilix.common.settings.utils;

import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers over a preference tree.
 */
public class PreferenceUtils {

    /**
     * Maps each preference of the fragment's screen, at any depth, to the group holding it.
     */
    public static Map<Preference, PreferenceGroup> buildPreferenceParentTree(PreferenceFragment fragment) {
        Map<Preference, PreferenceGroup> tree = new HashMap<>();
        if (fragment.getPreferenceScreen() != null) {
            addChildren(fragment.getPreferenceScreen(), tree);
        }
        return tree;
    }

    private static void addChildren(PreferenceGroup group, Map<Preference, PreferenceGroup> tree) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            tree.put(preference, group);
            if (preference instanceof PreferenceGroup) {
                addChildren((PreferenceGroup) preference, tree);
            }
        }
    }
}
