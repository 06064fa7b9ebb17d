/*
 * Common signing and path helpers for IHmacConnector implementations: getEncodedSignature turns
 * signing text into an Authorization value, and appendSlash and stripSlash normalize path segments
 * for subclasses that assemble URLs and signing strings.
 */
package com.fenvilix.common.InhanceHttpV2.http.connectors;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public abstract class ConnectorBase implements IHmacConnector {
	protected String baseUrl;
	protected String serviceName;
	protected String servicePath;
	
	private Base64 base64Encoder = new Base64();
	private Hmac hmacSigner = new Hmac();
	
	public ConnectorBase(String baseUrl, String servicePath, String serviceName) {
		this.baseUrl = baseUrl;
		this.servicePath = servicePath;
		setServiceName(serviceName);
	}
		
	protected String getHmac(String message, String key) throws NoSuchAlgorithmException, InvalidKeyException
	{		
		return hmacSigner.getHmacMD5(key, message);
	}

	protected String encodeToBase64(String text)
	{
		return base64Encoder.encode(text);
	}

	/**
	 * Computes the hex HMAC of rawData with the secret, prefixes it with key and a colon, and
	 * Base64-encodes that string; any exception yields null instead of a header value.
	 */
	@Override
	public String getEncodedSignature(String rawData, String key, String secret)  
	{
		String plaintext;
		try {
			plaintext = getHmac(rawData, secret);
			plaintext = key + ":" + plaintext;
			plaintext = encodeToBase64(plaintext); 
			
		} catch (Exception e) {
			return null;
		}							
		
		return plaintext;
	}
	
	
	@Override
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	
	/**
	 * Removes one leading slash and ensures one trailing slash, e.g. /api becomes api/ and api/
	 * stays; a lone / is emptied by the first step, so the trailing check then throws
	 * StringIndexOutOfBoundsException.
	 */
	protected String appendSlash(String path)
	{
		if (TextUtils.isEmpty(path))
			path = "";
		else {
			// Leading slash
			if (path.substring(0, 1).equals("/"))
				path = path.substring(1, path.length());
				
			// Trailing slash
			if (!path.substring(path.length()-1).equals("/"))
				path += "/";
		}
		
		return path;
	}
	
	/**
	 * Removes at most one slash from each end, e.g. /v2/ becomes v2 and //v2 becomes /v2; a lone /
	 * fails the same way as in appendSlash.
	 */
	protected String stripSlash(String path)
	{
		if (TextUtils.isEmpty(path))
			path = "";
		else {
			// Leading slash
			if (path.substring(0, 1).equals("/"))
				path = path.substring(1, path.length());
				
			// Trailing slash
			if (path.substring(path.length()-1).equals("/"))
				path = path.substring(0, path.length()-1); 
		}
		
		return path;
	
	}
	
	
}
