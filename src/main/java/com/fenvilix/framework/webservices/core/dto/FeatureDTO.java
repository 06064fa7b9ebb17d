/*
 * Gson-mapped feature entry with a name, three flags read from "Enabled", "On" and
 * "UpsellAvailable", and a free-form properties map. hasProperties and getProperty give
 * null-tolerant access to that map.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class FeatureDTO {

	@Expose
	@SerializedName("Feature")
	String feature;

	/**
	 * "Enabled" and "On" are separate JSON flags and are decoded independently.
	 */
	@Expose
	@SerializedName("Enabled")
	boolean enabled;

	@Expose
	@SerializedName("On")
	boolean featureOn;

	@Expose
	@SerializedName("UpsellAvailable")
	boolean upsellAvailable;

	@Expose
	@SerializedName("Properties")
	private Map<String, Object> properties;

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFeatureOn() {
		return featureOn;
	}

	public void setFeatureOn(boolean featureOn) {
		this.featureOn = featureOn;
	}

	public boolean isUpsellAvailable() {
		return upsellAvailable;
	}

	public void setUpsellAvailable(boolean upsellAvailable) {
		this.upsellAvailable = upsellAvailable;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	public boolean hasProperties() {
		// A map holding only keys with null values still counts as having properties.
		return properties != null && !properties.isEmpty();
	}

	@SuppressWarnings("unchecked")
	public <T> T getProperty(String key) {
		T value = null;
		// Returns null for a null map, a missing key or a null value, so when hasProperties() is
		// false every key yields null.
		if(properties != null && properties.containsKey(key)){
			try {
				value = (T) properties.get(key);
			} catch (ClassCastException ignored) {
			}
		}
		return value;
	}
}
