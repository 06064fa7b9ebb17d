package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;

import java.io.IOException;

/**
 * Signs with the key and secret the server issued to this device.
 */
public class DeviceKeys implements IHmac
{
	private final KeysAdapter keys;

	public DeviceKeys(Context context)
	{
		keys = new KeysAdapter(context);
	}

	@Override
	public String getSecret() throws IOException
	{
		return keys.getDeviceSecret();
	}

	@Override
	public String getKey() throws IOException
	{
		return keys.getDeviceKey();
	}
}
