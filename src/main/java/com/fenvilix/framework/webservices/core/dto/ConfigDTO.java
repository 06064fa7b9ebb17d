package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ConfigDTO implements Serializable {

	@Expose
	@SerializedName("Components")
	private List<ComponentDTO> components;

	@Expose
	@SerializedName("UpsellCardType")
	private String upsellCardType;

	public List<ComponentDTO> getComponents() {
		return components;
	}

	public void setComponents(List<ComponentDTO> components) {
		this.components = components;
	}

	public String getUpsellCardType() {
		return upsellCardType;
	}

	public void setUpsellCardType(String upsellCardType) {
		this.upsellCardType = upsellCardType;
	}
}
