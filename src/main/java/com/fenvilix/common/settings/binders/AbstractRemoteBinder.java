/*
 * Sends one changed setting to the remote device configuration and stores it locally through the
 * inherited LocalBinder path only when that call reports success. Subclasses build the DTO for the
 * new value, and each step's status goes out through broadcastStatus.
 */
package com.fenvilix.common.settings.binders;

import android.preference.Preference;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.dto.DeviceConfig;
import com.fenvilix.common.InhanceHttpV2.tasks.SetConfigTask;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.framework.webservices.core.dto.SettingsDTO;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRemoteBinder extends LocalBinder {

	@Override
	public boolean onPreferenceChange(final SettingItem settingItem, Preference preference, Object o)
	{
		final SetConfigTask task = new SetConfigTask(preference.getContext());
		List<SettingsDTO> dtos = new ArrayList<>();
		final SettingsDTO dto = getSettingDTO(o);
		dtos.add(dto);
		try
		{
			this.broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__preferences_saving_setting));
			// get() blocks until the task finishes. An exception or a false result falls through
			// to the failure broadcast below and returns false, so the preference rejects the new
			// value.
			boolean result = task.execute(null, dtos).get();
			if (result)
			{
				boolean saved = savePrefs(settingItem, preference, o);
				if (saved)
				{
					broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__preferences_success_save_crouton));
				}

				// If the remote call succeeded but the local save failed, this still returns
				// false, and LocalBinder has already broadcast its own failure message.
				return saved;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		broadcastStatus(preference, preference.getContext().getResources().getString(R.string.common__remote_preferences_failed_save_crouton));
		return false;
	}

	protected boolean savePrefs(SettingItem settingItem, Preference preference, Object preferenceValue)
	{
		return super.onPreferenceChange(settingItem, preference, preferenceValue);
	}

	public abstract SettingsDTO getSettingDTO(Object preferenceValue);

	public abstract DeviceConfig getDeviceConfig(Object preferenceValue);
}
