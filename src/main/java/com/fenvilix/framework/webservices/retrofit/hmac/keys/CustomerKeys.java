package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

/**
 * The customer's key while one is stored (ClientIdService clears it), else the global key; the
 * secret is the global one.
 */
public class CustomerKeys implements IHmac
{
	private final KeysAdapter keys;

	public CustomerKeys(Context context)
	{
		keys = new KeysAdapter(context);
	}

	@Override
	public String getSecret() throws IOException
	{
		return new GlobalKeys().getSecret();
	}

	@Override
	public String getKey() throws IOException
	{
		return TextUtils.isEmpty(keys.getCustomerKey()) ? new GlobalKeys().getKey() : keys.getCustomerKey();
	}
}
