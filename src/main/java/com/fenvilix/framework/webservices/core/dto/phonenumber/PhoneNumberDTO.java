package com.fenvilix.framework.webservices.core.dto.phonenumber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class PhoneNumberDTO implements Serializable {

	@Expose
	@SerializedName("PhoneNumber")
	private String phoneNumber;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
