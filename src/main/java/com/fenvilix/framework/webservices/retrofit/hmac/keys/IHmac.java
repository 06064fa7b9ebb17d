package com.fenvilix.framework.webservices.retrofit.hmac.keys;

import java.io.IOException;

/**
 * A key and secret pair that HmacInterceptor signs requests with.
 */
public interface IHmac
{
	String getSecret() throws IOException;

	String getKey() throws IOException;
}
