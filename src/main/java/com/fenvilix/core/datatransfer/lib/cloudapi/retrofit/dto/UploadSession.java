/*
 * Gson-mapped upload session state: a numeric session id plus range and upload-start strings, with
 * the first two JSON key names exposed as constants.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadSession implements Serializable {
	public static final String CONTENT_RANGE = "range";
	public static final String SESSION_ID = "sessionId";
	
	@SerializedName(SESSION_ID) 
	public Long sessionId;
	
	@SerializedName(CONTENT_RANGE) 
	public String range;
	
	@SerializedName("uploadStart") 
	public String uploadStart;
}
