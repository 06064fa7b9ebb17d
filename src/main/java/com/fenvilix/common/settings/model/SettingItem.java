/*
 * Describes one stored preference through chained setters that each return this: its key, binder,
 * key and value types, preference file name, and enabled and visible flags. Types default to
 * String, the flags to true, and items equal one another by key alone.
 */
package com.fenvilix.common.settings.model;

import com.fenvilix.common.settings.binders.LocalBinder;
import com.fenvilix.common.settings.interfaces.IBinder;

public class SettingItem {
    private String key;
    private IBinder binder;
    private Class<?> keyType = String.class;
    private Class<?> preferenceType = String.class;
    /**
     * Default file name used until preferenceFileName replaces it.
     */
    private String preferenceFileName = "SuperheroPrefsFile";
    private boolean enabled = true;
    private boolean visible = true;

    public String getKey() {
        return key;
    }

    public Class<?> getKeyType() {
        return keyType;
    }

    public Class<?> getPreferenceType() { return preferenceType; }

    public IBinder getBinder() {
        return binder;
    }

    public String getPreferenceFileName() {
        return preferenceFileName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public SettingItem key(String key) {
        this.key = key;
        return this;
    }

    public SettingItem keyType(Class<?> type) {
        this.keyType = type;
        return this;
    }

    public SettingItem preferenceType(Class<?> type) {
        this.preferenceType = type;
        return this;
    }

    public SettingItem binder(IBinder binder) {
        this.binder = binder;
        return this;
    }

    public SettingItem preferenceFileName(String preferenceFileName) {
        this.preferenceFileName = preferenceFileName;
        return this;
    }

    public SettingItem enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SettingItem visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * Replaces any binder set earlier with a new LocalBinder.
     */
    public SettingItem localBinder() {
        this.binder = new LocalBinder();
        return this;
    }

    /**
     * Overridden to include only the key - no additional fields or derivation from
     * eq classes
     */
    @Override
    public boolean equals(Object object) {
        // Accepts subclasses too, so a subclass instance with the same key is equal to a plain
        // SettingItem.
        if (object == null ||
                !SettingItem.class.isAssignableFrom(object.getClass())) {
            return false;
        }
        SettingItem rhs = (SettingItem) object;
        return (this.key == null) ? rhs.key == null : this.key.equals(rhs.key);
    }

    @Override
    public int hashCode() {
        // A null key hashes to 159, the same as any key whose hash is 0.
        int result = (this.key != null ? this.key.hashCode() : 0);

        return result + 159;
    }
}
