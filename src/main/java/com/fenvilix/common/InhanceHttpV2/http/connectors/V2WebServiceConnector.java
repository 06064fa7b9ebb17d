/*
 * Builds request URLs and signing strings for the web service from a base URL, service path,
 * service name and resource identifier, using the slash helpers of ConnectorBase.
 */
package com.fenvilix.common.InhanceHttpV2.http.connectors;

import android.text.TextUtils;
import android.util.Log;

import java.net.URL;

public class V2WebServiceConnector extends ConnectorBase {

	
	public V2WebServiceConnector(String baseUrl, String servicePath,
			String serviceName) {
		super(baseUrl, servicePath, serviceName);
	}

	@Override
	public URL getUrl(String identifier) {
		URL result = null;
		try {
			String path = String.format("", appendSlash(baseUrl), appendSlash(servicePath), appendSlash(serviceName), identifier);			
			path = stripSlash(path);
			result = new URL(path); 
			
		} catch(Exception e) {
			Log.e(V2WebServiceConnector.class.getSimpleName(), e.toString());
			
		}		
		
		return result;		
	}

	@Override
	public String getPlaintextSignature(String httpRequestType,	String resourcePath, String resource)  {
		String rawData = String.format("", httpRequestType, resourcePath, buildResourcePath(resource));
		return stripSlash(rawData);		
		
	}
	
	/**
	 * For servicePath /v2 and serviceName /devices/ this yields v2/devices; a non-empty resource
	 * is appended after a literal.
	 */
	String buildResourcePath(String resource) {
		StringBuilder resourcePath = new StringBuilder();
		resourcePath.append(appendSlash(servicePath));
		resourcePath.append(stripSlash(serviceName));
		
		return TextUtils.isEmpty(resource) ? resourcePath.toString() : resourcePath.append("").append(resource).toString();
	}

}
