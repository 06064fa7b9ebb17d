/*
 * Stores and reads a single timestamp, the time of the last reminder, in a private
 * SharedPreferences file opened through the application context. One editor is created in the
 * constructor and reused for every write.
 */
package com.fenvilix.core.datatransfer.ui.p2p.dashboard.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.Date;

public class TransferStateReminders {
    public static final String CTX_ASK_PREFIX = "REMINDERS_ASK_CTX";

    private static final String REMINDERS_PREFS_NAME = "RemindersPrefsFile";

    protected SharedPreferences settings;
    protected SharedPreferences.Editor editor;
    protected Resources resources;

    public TransferStateReminders(final Context context) {
        final Context appContext = context.getApplicationContext();
        settings = appContext.getSharedPreferences(REMINDERS_PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        resources = appContext.getResources();
    }

    public Date getLastReminder() {
        // Zero is also the default when the key is absent, so any stored value of zero or less
        // reads back as null.
        final long date = settings.getLong(CTX_ASK_PREFIX, 0);
        return date > 0 ? new Date(date) : null;
    }

    public void setLastReminder(final Date date) {
        editor.putLong(CTX_ASK_PREFIX, date.getTime()).commit();
    }
}
