/*
 * Wraps one HttpURLConnection: post writes a UTF-8 body with its headers, and read then fetches
 * the reply from the input or error stream. Each step sets the same success flag, so after read it
 * reflects the response status, not the write.
 */
package com.fenvilix.common.InhanceHttpV2.http.base;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class ResponseReader 
{	
	HttpURLConnection connection;
	boolean success;
	
	public ResponseReader(HttpURLConnection connection) {
		this.connection=connection;		
	}

	/**
	 * Only status 200 counts as success; any other code, including other 2xx codes, reads the
	 * error stream and sets success to false.
	 */
	public String read()  {
		String response="";
		
		InputStream inputStream;		
		try {			
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK){
				inputStream = connection.getErrorStream();
				setSuccess(false);
				response = readStream(inputStream);
			} else {
				inputStream = connection.getInputStream();
				setSuccess(true);
				response = readStream(inputStream);
			} // End If/Else
			
		} catch (Exception e) {
			// getErrorStream can return null, which makes readStream throw a NullPointerException
			// that lands here; this fallback checks for null and returns the exception message
			// instead.
			try {
				setSuccess(false);
				response = (connection.getErrorStream() != null) ? readStream(connection.getErrorStream()) : e.getMessage();
			} catch (IOException ex) {
				setSuccess(false);
				response = ex.getMessage();
			} // End Catch
		} // End Catch
		
		return response;
	}

	/**
	 * Lines are joined without their terminators, so a multi-line body comes back as a single
	 * line.
	 */
	private String readStream(InputStream inputStream) throws IOException {
		String response;
		BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
		
		StringBuffer responseBuffer =  new StringBuffer();
		String line;
		while ((line = input.readLine()) != null) 
			responseBuffer.append(line);
		
		response = responseBuffer.toString();
		return response;
	}
	
	public boolean post(String content, String contentType, String acceptType)
	{

		byte[] bytes;
		try {
			// Content-Length below is the byte count, not the character count; for example é is
			// two UTF-8 bytes.
			bytes = content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(ResponseReader.class.getSimpleName(), e.toString());
			bytes = content.getBytes();
		}
		
		// These overwrite any Content-Type and Accept already set on the connection by
		// HmacBase.getConnection.
		connection.setRequestProperty("Content-Type", contentType); 
		connection.setRequestProperty("Accept", acceptType);
		connection.setRequestProperty( "Content-Length", "" + bytes.length);
		// Must be set before getOutputStream, which opens the connection.
		connection.setDoOutput(true);
		connection.setDoInput(true);
		
		try {
		    DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            output.write(bytes);
		    output.flush();												        
		    output.close();		    
		    // Marks only that the body was written; a later read overwrites this flag.
		    setSuccess(true);
		} catch (IOException e) {
			setSuccess(false);
			e.printStackTrace();		
		}

		return success;
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	private void setSuccess(boolean success) {
		this.success = success;
	}

}
