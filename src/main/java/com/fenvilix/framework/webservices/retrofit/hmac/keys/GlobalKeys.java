/*
 * Supplies one fixed key and secret pair for HMAC signing, the same for every caller.
 */
package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import java.io.IOException;

public class GlobalKeys implements IHmac
{
	@Override
	public String getSecret() throws IOException
	{
		return "YOUR_GLOBAL_HMAC_SECRET";
	}


	@Override
	public String getKey() throws IOException
	{
		return "YOUR_GLOBAL_HMAC_KEY";
	}
}
