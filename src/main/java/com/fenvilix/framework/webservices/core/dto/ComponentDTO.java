/*
 * Gson-mapped component entry holding a name, an upsell URL, enabled and upsell flags, a nested
 * list of features and a free-form properties map. getProperty reads one map entry, typed by
 * whatever the caller assigns it to.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ComponentDTO implements Serializable {

	@Expose
	@SerializedName("Name")
	private String name;

	@Expose
	@SerializedName("UpsellUrl")
	private String upsellUrl;

	@Expose
	@SerializedName("Enabled")
	private boolean enabled;

	@Expose
	@SerializedName("UpsellAvailable")
	private boolean upsellAvailable;

	@Expose
	@SerializedName("Features")
	private List<FeatureDTO> featureDTOs;

	/**
	 * Values are plain Gson-decoded objects, so a JSON number such as {"Limit": 5} arrives as the
	 * Double 5.0, and callers should request Double rather than Integer.
	 */
	@Expose
	@SerializedName("Properties")
	private Map<String, Object> properties;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUpsellUrl() {
		return upsellUrl;
	}

	public void setUpsellUrl(String upsellUrl) {
		this.upsellUrl = upsellUrl;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isUpsellAvailable() {
		return upsellAvailable;
	}

	public void setUpsellAvailable(boolean upsellAvailable) {
		this.upsellAvailable = upsellAvailable;
	}

	public List<FeatureDTO> getFeatureDTOs() {
		return featureDTOs;
	}

	public void setFeatureDTOs(List<FeatureDTO> featureDTOs) {
		this.featureDTOs = featureDTOs;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	@SuppressWarnings("unchecked")
	public <T> T getProperty(String key) {
		T value = null;
		// Returns null when the map itself is null, when the key is absent, or when the key maps
		// to null.
		if(properties != null && properties.containsKey(key)){
			try {
				value = (T) properties.get(key);
			}catch (ClassCastException e){
			}
		}
		return value;
	}
}
