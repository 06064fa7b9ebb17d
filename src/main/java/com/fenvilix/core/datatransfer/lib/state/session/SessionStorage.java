/*
 * Wraps the private "ctx_session" SharedPreferences file. Strings and ints are kept under
 * caller-given keys, and objects are kept as Gson JSON keyed by their class's simple name. Every
 * method is synchronized on the instance, and every write commits synchronously before returning.
 */
package com.fenvilix.core.datatransfer.lib.state.session;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SessionStorage extends ContextWrapper {

    private SharedPreferences prefs;
    /**
     * A single editor is reused for all writes. Each write commits only its own change, because
     * the commit follows each put.
     */
    private SharedPreferences.Editor editor;

    public SessionStorage(Context base) {
        super(base);

        prefs = getSharedPreferences("ctx_session", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public synchronized void clearAll() {
        editor.clear().commit();
    }

    public synchronized String readString(String key) {
        return prefs.getString(key, null);
    }

    public synchronized void writeString(String key, String value) {
        editor.putString(key, value).commit();
    }

    public synchronized int readInt(String key) {
        // The default of -1 is why Session uses -1 and 1 as sentinel values.
        return prefs.getInt(key, -1);
    }

    public synchronized void writeInt(String key, int value) {
        editor.putInt(key, value).commit();
    }

    public synchronized <T> T readObject(Class<T> cls) {

        // The key is only the simple name, so two classes with the same name in different packages
        // share one entry.
        String json = prefs.getString(cls.getSimpleName(), null);
        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, cls);
        }
        return null;
    }

    public synchronized <T> void writeObject(T obj) {

        Gson gson = new Gson();
        // obj must be non-null, because its runtime class supplies the key. A subclass instance is
        // stored under the subclass name, so readObject with the parent class will not find it.
        editor.putString(obj.getClass().getSimpleName(), gson.toJson(obj)).commit();
    }
}
