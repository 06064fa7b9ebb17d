package com.fenvilix.common.settings.interfaces;

/**
 * What a SettingItem binds to its preference: a change binder or a click binder.
 */
public interface IBinder {
}
