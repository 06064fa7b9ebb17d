/*
 * Shared base for HMAC-signed HTTP requests: getConnection builds the service URL from
 * connectionDetails and serviceName, makes sure key and secret are loaded, signs the request
 * method with a millisecond timestamp, and returns an HttpURLConnection with Authorization and
 * X-DATE headers and a fresh ResponseReader attached. Key, secret and haveKeys are static, so all
 * instances share one set of credentials, and keys are fetched through GetCustomerDetails only
 * while haveKeys is false. Subclasses set serviceName and requestMethod before calling
 * getConnection and implement handleResponse to consume a successful body.
 */
package com.fenvilix.common.InhanceHttpV2.http.base;

import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;
import com.fenvilix.common.InhanceHttpV2.http.connectors.IHmacConnector;
import com.fenvilix.common.InhanceHttpV2.http.connectors.V2WebServiceConnector;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public abstract class HmacBase {
	/**
	 * Static and volatile so every request in the process signs with the same credentials; never
	 * assigned in this class.
	 */
	protected static volatile String key = "";
	protected static volatile String secret = "";
	protected static volatile Boolean haveKeys = false;
	
	protected ResponseReader responseReader;
	protected IHmacConnector signatureProvider;
	protected URL url;

	// values need reset before making each request unless saved for chained requests
	protected String response;
	protected ConnectionDetails connectionDetails; // Stuff that needs to persist for multiple requests
	
	private String contentType;
	protected String serviceName;
	protected String requestMethod;
	protected boolean success;
	
	protected HmacBase(ConnectionDetails connectionDetails) {
		this.connectionDetails = connectionDetails;
	}
	
	/**
	 * Runs a GetCustomerDetails request and reports whatever haveKeys holds after its getKeys call
	 * returns.
	 */
	private boolean fetchKeys() throws IOException {
		GetCustomerDetails gcd = new GetCustomerDetails(connectionDetails);
		gcd.getKeys();
		return haveKeys;
	}
	
	public static String getKey() {
		return key;
	}

	public static String getSecret() {
		return secret;
	}

	public static boolean getHaveKeys() {
		return haveKeys;
	}

	/**
	 * Clears only the flag; key and secret keep their values until the next getConnection calls
	 * fetchKeys.
	 */
	public static void resetKeys() {
		HmacBase.haveKeys = false;		
	}
	
	protected HttpURLConnection getConnection() throws IOException
	{
		// Reset so a failed call does not report the previous request's result or body.
		success=false;
		response="";
		String timeMillis;
		String plaintext;
		String encodedSignature;		
		
		signatureProvider = new V2WebServiceConnector(connectionDetails.baseUrl, connectionDetails.baseEndpoint, serviceName);
		
		// Built before the key check so the failure message can include the URL.
		url = signatureProvider.getUrl(getIdentifier());
		
		if (!haveKeys)
			if (!fetchKeys())
				throw new IOException("Failed to get keys from: " + url.toString());
		
		// The same timestamp goes into the signature and the X-DATE header, so both must come from
		// this one value.
		timeMillis = Long.valueOf(Calendar.getInstance().getTimeInMillis()).toString();		
		plaintext = signatureProvider.getPlaintextSignature(requestMethod, timeMillis, getIdentifier());	
		encodedSignature = signatureProvider.getEncodedSignature(plaintext, key, secret);
	
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();						
	
		connection.setRequestMethod(requestMethod);								
	    
		connection.setRequestProperty("Authorization", encodedSignature);
		connection.setRequestProperty("X-DATE", timeMillis);
		connection.setConnectTimeout(30000);
		if (contentType!=null) {
			connection.setRequestProperty("Content-Type", contentType);
			connection.setRequestProperty("Accept", contentType);
		}
		
		// Replaces any earlier reader, so from here on isSuccess reports this request's reader
		// flag rather than the success field.
		responseReader = new ResponseReader(connection);
		return connection;		
	}

	protected String getIdentifier() {
		return connectionDetails.tagCode;
	}

	public void setConnectionDetails(ConnectionDetails connectionDetails) {
		this.connectionDetails = connectionDetails;
	}

	public boolean isSuccess() {
		// Prefer the reader's result once a request has been made
		return responseReader != null ? responseReader.isSuccess() : success;
	}

	public String getResponse() {
		return response;
	}
	
	public abstract void handleResponse(String body) throws IOException;

	public void setContentType(String contentType) {
		this.contentType=contentType;
		
	}
	
}
