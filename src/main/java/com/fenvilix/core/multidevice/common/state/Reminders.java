/*
 * Stores per-id reminder flags and reminder times in a private preferences file. One shared editor
 * commits each write synchronously.
 */
package com.fenvilix.core.multidevice.common.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Date;

/**
 * Manages reminders stored in SharedPreferences dealing with states of reminder requirements
 */
public class Reminders {

    protected SharedPreferences.Editor editor;
    protected SharedPreferences settings;
    protected Context context;
    protected Resources resources;

    public Reminders(Context context) {
        this.context = context.getApplicationContext();
        settings = context.getSharedPreferences("RemindersPrefsFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        resources = context.getResources();
    }

    public boolean hasReminder(String id) {
        // Returns true for an id that has never been set, so reminders stay on until setReminder
        // turns them off.
        return settings.getBoolean("REMINDERS_ASK_" + id, true);
    }

    public void setReminder(String id, Boolean doAsk) {
        editor.putBoolean("REMINDERS_ASK_" + id, doAsk).commit();
    }

    public Date getLastReminder(String id) {
        long date = settings.getLong("REMINDERS_ASK_" + id, 0);
        // A missing or zero stored value yields null instead of a Date at the epoch.
        return date > 0 ? new Date(date) : null;
    }

    public void setLastReminder(String id, Date date) {
        // date must not be null, since its millisecond time is what gets stored.
        editor.putLong("REMINDERS_ASK_" + id, date.getTime()).commit();
    }
}
