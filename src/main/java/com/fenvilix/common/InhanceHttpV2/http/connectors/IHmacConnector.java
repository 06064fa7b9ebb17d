package com.fenvilix.common.InhanceHttpV2.http.connectors;

import java.net.URL;

/**
 * Builds the URL and the HMAC signature of a legacy signed request
 */
public interface IHmacConnector {
	URL getUrl(String identifier);

	String getPlaintextSignature(String httpRequestType, String resourcePath, String resource);

	String getEncodedSignature(String rawData, String key, String secret);

	void setServiceName(String serviceName);
}
