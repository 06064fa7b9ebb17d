package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Stores the HMAC credentials the server hands out: the customer key (until the client id is
 * validated), the device key and secret (device creation or re-attach) and the user key, secret and
 * expiry (account creation or sign-in).
 */
public class KeysAdapter
{
	private static final String KEYS_FILE = "HmacKeys";

	private final SharedPreferences keys;

	public KeysAdapter(Context context)
	{
		keys = context.getApplicationContext().getSharedPreferences(KEYS_FILE, 0);
	}

	public String getCustomerKey()
	{
		return keys.getString("customerKey", "");
	}

	public void setCustomerKey(String key)
	{
		keys.edit().putString("customerKey", key).commit();
	}

	public String getDeviceKey()
	{
		return keys.getString("deviceKey", "");
	}

	public void setDeviceKey(String key)
	{
		keys.edit().putString("deviceKey", key).commit();
	}

	public String getDeviceSecret()
	{
		return keys.getString("deviceSecret", "");
	}

	public void setDeviceSecret(String secret)
	{
		keys.edit().putString("deviceSecret", secret).commit();
	}

	public String getUserKey()
	{
		return keys.getString("userKey", "");
	}

	public void setUserKey(String key)
	{
		keys.edit().putString("userKey", key).commit();
	}

	public String getUserSecret()
	{
		return keys.getString("userSecret", "");
	}

	public void setUserSecret(String secret)
	{
		keys.edit().putString("userSecret", secret).commit();
	}

	/**
	 * A null expiry is stored as 0.
	 */
	public void setUserExpiry(Date expiry)
	{
		keys.edit().putLong("userExpiry", expiry == null ? 0 : expiry.getTime()).commit();
	}
}
