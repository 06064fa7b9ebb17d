package com.fenvilix.framework.webservices.core.dto.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class CreateSubscriptionDTO implements Serializable {

	@Expose
	@SerializedName("Customer")
	private String customer;

	@Expose
	@SerializedName("ProductCode")
	private String productCode;

	@Expose
	@SerializedName("AuthCode")
	private String authCode;

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
}
