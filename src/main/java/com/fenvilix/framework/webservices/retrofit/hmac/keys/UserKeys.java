package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;

import java.io.IOException;

/**
 * Signs with the key and secret of the signed-in user, for calls made on the user's behalf.
 */
public class UserKeys implements IHmac
{
	private final KeysAdapter keys;

	public UserKeys(Context context)
	{
		keys = new KeysAdapter(context);
	}

	@Override
	public String getSecret() throws IOException
	{
		return keys.getUserSecret();
	}

	@Override
	public String getKey() throws IOException
	{
		return keys.getUserKey();
	}
}
