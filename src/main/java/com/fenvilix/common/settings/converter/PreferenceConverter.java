/*
 * Writes a preference value into a SharedPreferences editor, converting it to the type the setting
 * item asks for. savePref picks one of five typed savers by the value's runtime class. Each saver
 * gets its target from getTargetType, which reads the item's preference type or its key type
 * depending on usePrefType, and commits its single write at once. A null target stores the value
 * unconverted, and any combination a saver cannot handle ends in an exception from savePref.
 */
package com.fenvilix.common.settings.converter;

import android.content.SharedPreferences;

import com.fenvilix.common.settings.model.SettingItem;

public class PreferenceConverter {

    /**
     * Throws when the value is null or not a String, Boolean, Integer, Long or Float, or when the
     * matching saver returns false for its target type. Parse errors such as NumberFormatException
     * from the String saver propagate unchanged.
     */
    public void savePref(SharedPreferences.Editor editor, SettingItem settingItem, Object preferenceValue, boolean usePrefType) throws Exception
    {
        // The instanceof tests short-circuit, so at most one saver runs. Reaching the empty body
        // means the write succeeded.
        if ((preferenceValue instanceof String && saveStringPref(settingItem, editor, (String) preferenceValue, usePrefType))
                || preferenceValue instanceof Boolean && saveBooleanPref(editor, settingItem, (Boolean) preferenceValue, usePrefType)
                || preferenceValue instanceof Integer && saveIntPref(editor, settingItem, (Integer) preferenceValue, usePrefType)
                || preferenceValue instanceof Long && saveLongPref(editor, settingItem, (Long) preferenceValue, usePrefType)
                || preferenceValue instanceof Float && saveFloatPref(editor, settingItem, (Float) preferenceValue, usePrefType))
        {
        }
        else
        {
            //unknown type or unhandled preference
            throw new Exception("Unknown Type");
        }
    }

    private boolean saveStringPref(SettingItem settingItem, SharedPreferences.Editor editor, String value, boolean usePrefType)
    {
        boolean savedOK = true;

        // getTargetType is evaluated again by each branch. A null target keeps the text as it is.
        if (getTargetType(settingItem, usePrefType) == null)
        {
            editor.putString(settingItem.getKey(), value).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == String.class)
        {
            editor.putString(settingItem.getKey(), value).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Boolean.class)
        {
            // Only "on", in any letter case, becomes true; "true", "1" and "off" all store false.
            editor.putBoolean(settingItem.getKey(), (value.toLowerCase().equals("on"))).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Integer.class)
        {
            // Text such as "1.5" or "" throws NumberFormatException before the put, so nothing is
            // written for the key.
            editor.putInt(settingItem.getKey(), new Integer(value)).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Float.class)
        {
            editor.putFloat(settingItem.getKey(), new Float(value)).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Long.class)
        {
            editor.putLong(settingItem.getKey(), new Long(value)).commit();
        }
        else
        {
            savedOK = false;
        }

        return savedOK;
    }

    private boolean saveBooleanPref(SharedPreferences.Editor editor, SettingItem settingItem, Boolean
            value, boolean usePrefType)
    {

        boolean savedOK = true;

        if (getTargetType(settingItem, usePrefType) == null || getTargetType(settingItem, usePrefType) == Boolean.class)
        {
            editor.putBoolean(settingItem.getKey(), value).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == String.class)
        {
            // Writes the same "on" and "off" words that saveStringPref reads back, so a round trip
            // keeps the value.
            editor.putString(settingItem.getKey(), (value) ? "on" : "off").commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Integer.class)
        {
            editor.putInt(settingItem.getKey(), (value) ? 1 : 0).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Float.class)
        {
            editor.putFloat(settingItem.getKey(), (value) ? 1f : 0f).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Long.class)
        {
            editor.putLong(settingItem.getKey(), (value) ? 1l : 0l).commit();
        }
        else
        {
            savedOK = false;
        }

        return savedOK;
    }

    private boolean saveIntPref(SharedPreferences.Editor editor, SettingItem settingItem, Integer value, boolean usePrefType)
    {
        boolean savedOK = true;

        if (getTargetType(settingItem, usePrefType) == null || getTargetType(settingItem, usePrefType) == Integer.class)
        {
            editor.putInt(settingItem.getKey(), value).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == String.class)
        {
            editor.putString(settingItem.getKey(), String.valueOf(value)).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Float.class)
        {
            editor.putFloat(settingItem.getKey(), value.floatValue()).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Boolean.class)
        {
            // Only exactly 1 becomes true; 0, 2 and -1 all store false.
            editor.putBoolean(settingItem.getKey(), (value == 1) ? true : false).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Long.class)
        {
            editor.putLong(settingItem.getKey(), value).commit();
        }
        else
        {
            savedOK = false;
        }

        return savedOK;
    }

    private boolean saveLongPref(SharedPreferences.Editor editor, SettingItem settingItem, Long value, boolean usePrefType)
    {

        boolean savedOK = true;

        if (getTargetType(settingItem, usePrefType) == null || getTargetType(settingItem, usePrefType) == Long.class)
        {
            editor.putLong(settingItem.getKey(), value).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == String.class)
        {
            editor.putString(settingItem.getKey(), String.valueOf(value)).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Float.class)
        {
            // Large longs lose precision as float: 16777217 is stored as 16777216.
            editor.putFloat(settingItem.getKey(), value.floatValue()).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Boolean.class)
        {
            // The Long is unboxed for the comparison, so only the value 1 becomes true.
            editor.putBoolean(settingItem.getKey(), (value == 1l) ? true : false).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Integer.class)
        {
            // The conversion goes through decimal text, so a long outside int range, such as
            // 3000000000, throws NumberFormatException instead of wrapping.
            editor.putInt(settingItem.getKey(), Integer.valueOf(String.valueOf(value))).commit();
        }
        else
        {
            savedOK = false;
        }

        return savedOK;
    }

    private boolean saveFloatPref(SharedPreferences.Editor editor, SettingItem settingItem, Float value, boolean usePrefType)
    {
        boolean savedOK = true;

        if (getTargetType(settingItem, usePrefType) == null || getTargetType(settingItem, usePrefType) == Float.class)
        {
            editor.putFloat(settingItem.getKey(), value).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == String.class)
        {
            editor.putString(settingItem.getKey(), String.valueOf(value)).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Boolean.class)
        {
            // Only exactly 1.0 becomes true; 0.999 stores false.
            editor.putBoolean(settingItem.getKey(), (value == 1f) ? true : false).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Long.class)
        {
            // longValue and intValue truncate toward zero: 2.9f stores 2 and -2.9f stores -2.
            editor.putLong(settingItem.getKey(), value.longValue()).commit();
        }
        else if (getTargetType(settingItem, usePrefType) == Integer.class)
        {
            editor.putInt(settingItem.getKey(), value.intValue()).commit();
        }
        else
        {
            savedOK = false;
        }

        return savedOK;
    }

    /**
     * true reads getPreferenceType, which the fragment uses when it copies stored values into the
     * default preferences. false reads getKeyType, which LocalBinder uses when it saves a changed
     * value into the item's own file.
     */
    private Class<?> getTargetType(SettingItem settingItem, boolean prefType)
    {
        return (prefType) ? settingItem.getPreferenceType() : settingItem.getKeyType();
    }
}
