/*
 * Gson-mapped registration options holding two phone-related flags, nested inside
 * CustomerSettingsDTO.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegistrationConfigDTO implements Serializable {


	/**
	 * Primitive booleans, so a missing JSON key reads as false rather than null.
	 */
	@Expose
	@SerializedName("PhoneAsPolicy")
	boolean phoneAsPolicy;

	@Expose
	@SerializedName("PhoneValidationRequired")
	boolean phoneValidationRequired;

	public boolean isPhoneAsPolicy() {
		return phoneAsPolicy;
	}

	public void setPhoneAsPolicy(boolean phoneAsPolicy) {
		this.phoneAsPolicy = phoneAsPolicy;
	}

	public boolean isPhoneValidationRequired() {
		return phoneValidationRequired;
	}

	public void setPhoneValidationRequired(boolean phoneValidationRequired) {
		this.phoneValidationRequired = phoneValidationRequired;
	}
}
