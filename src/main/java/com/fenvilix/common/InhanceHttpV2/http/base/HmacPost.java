/*
 * Base for POST requests that open a fresh signed connection, send a body through its
 * ResponseReader, read the reply and pass a successful body to handleResponse. Both methods return
 * the body on success and an exception message on failure, so callers must use isSuccess to tell
 * them apart.
 */
package com.fenvilix.common.InhanceHttpV2.http.base;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvilix.common.InhanceHttpV2.dto.ConnectionDetails;

import java.io.IOException;

public abstract class HmacPost extends HmacBase {
	
	/**
	 * Pretty-printing Gson that keeps Java field names as JSON keys, available to subclasses.
	 */
	protected final Gson gson = new GsonBuilder().setPrettyPrinting().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();

	protected String content;

	protected HmacPost(ConnectionDetails connectionDetails) {
		super(connectionDetails);
		requestMethod = "POST";
		// Sets a process-wide JSSE property on each construction, turning off the TLS SNI
		// extension for later connections.
		System.setProperty("jsse.enableSNIExtension", "false");
	}
	

	public String postXml(String content) {
		try {
			getConnection();
			responseReader.post(content, "application/xml", "application/xml");
			response = responseReader.read();
			success = responseReader.isSuccess();
			
			if (!success)
				throw new IOException(response);
			else 
				handleResponse(response);
			
			return response;
						
		} catch (Exception e) {
			// Reached for any Exception, including one thrown inside handleResponse.
			success = false;
			return e.getMessage();
		 
		} // End Catch
	}
	
	protected String postJson(String post_content) {
		try {
			getConnection();
			responseReader.post(post_content, "application/json", "application/json");
			response = responseReader.read();
			if (!responseReader.isSuccess())
				throw new IOException(response);
			
			handleResponse(response);		
			success = true;
				
		} catch (IOException e) {
			// Only IOException is caught here, so a runtime exception from handleResponse reaches
			// the caller.
			success = false;
			return e.getMessage();
		}
		
		return response;
	}

}
