/*
 * Gson-mapped record pairing an access token with a tag code and a marketing name. Unlike the
 * other DTOs here, its fields carry no @Expose, so a Gson instance that excludes unexposed fields
 * would skip all three.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceAccessDTO implements Serializable {

	@SerializedName("AccessToken")
	private AccessTokenDTO accessTokenDTO;

	@SerializedName("TagCode")
	private String tagCode;

	@SerializedName("MarketingName")
	private String marketingName;

	public AccessTokenDTO getAccessTokenDTO() {
		return accessTokenDTO;
	}

	public void setAccessTokenDTO(AccessTokenDTO accessTokenDTO) {
		this.accessTokenDTO = accessTokenDTO;
	}

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public String getMarketingName() {
		return marketingName;
	}

	public void setMarketingName(String marketingName) {
		this.marketingName = marketingName;
	}
}
