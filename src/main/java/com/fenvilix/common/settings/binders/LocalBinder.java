/*
 * Default binder that writes a changed preference value into the setting item's own private
 * SharedPreferences file, converting it to the item's key type, and reports failure as a local
 * broadcast.
 */
package com.fenvilix.common.settings.binders;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvilix.R;
import com.fenvilix.common.settings.converter.PreferenceConverter;
import com.fenvilix.common.settings.interfaces.IPreferenceChangeBinder;
import com.fenvilix.common.settings.model.SettingItem;

public class LocalBinder implements IPreferenceChangeBinder {

	@Override
	public boolean onPreferenceChange(SettingItem settingItem, Preference preference, Object o)
	{
		SharedPreferences prefs = preference.getContext().getSharedPreferences(settingItem.getPreferenceFileName(), Context.MODE_PRIVATE);

		boolean savedStatus = false;

		SharedPreferences.Editor editor = prefs.edit();

		PreferenceConverter converter = new PreferenceConverter();
		try
		{
			// With usePrefType false the target type comes from getKeyType. A value of an
			// unsupported type or target throws, so the catch broadcasts the failure and returns
			// false.
			converter.savePref(editor, settingItem, o, false);
			savedStatus = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__remote_preferences_failed_save_crouton));
		}

		return savedStatus;
	}

	@Override
	public Object converter(Context context)
	{
		// A null here makes the fragment's applyStoredValues fall back to the stored entry for the
		// key.
		return null;
	}

	protected void broadcastStatus(Preference preference, String message)
	{
		// The settings fragment registers a receiver for this action while resumed.
		final Intent intent = new Intent("crouton-preference-broadcast");
		intent.putExtra("text", message);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(preference.getContext());
		broadcastManager.sendBroadcast(intent);
	}
}
