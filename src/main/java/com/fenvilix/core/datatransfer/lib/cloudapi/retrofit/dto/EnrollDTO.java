/*
 * Gson-mapped enrollment data: tag code, API key, auth code and server, read from snake_case JSON
 * names.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnrollDTO implements Serializable {
	@SerializedName("tagcode") public String tagCode;
	@SerializedName("api_key") public String apiKey;
	@SerializedName("auth_code") public String authCode;
	@SerializedName("server") public String server;
}
