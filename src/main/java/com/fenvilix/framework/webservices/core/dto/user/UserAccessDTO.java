package com.fenvilix.framework.webservices.core.dto.user;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserAccessDTO implements Serializable {

	@Expose
	@SerializedName("AccessToken")
	private AccessTokenDTO accessTokenDTO;

	public AccessTokenDTO getAccessTokenDTO() {
		return accessTokenDTO;
	}

	public void setAccessTokenDTO(AccessTokenDTO accessTokenDTO) {
		this.accessTokenDTO = accessTokenDTO;
	}
}
