package com.fenvilix.framework.webservices.core.dto.subscription;

import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SubscriptionSettingsDTO implements Serializable {

	@Expose
	@SerializedName("Subscription")
	private SubscriptionDTO subscriptionDTO;

	@Expose
	@SerializedName("Config")
	private ConfigDTO configDTO;

	@Expose
	@SerializedName("CustomerSettings")
	private CustomerSettingsDTO customerDto;

	public SubscriptionDTO getSubscriptionDTO() {
		return subscriptionDTO;
	}

	public void setSubscriptionDTO(SubscriptionDTO subscriptionDTO) {
		this.subscriptionDTO = subscriptionDTO;
	}

	public ConfigDTO getConfigDTO() {
		return configDTO;
	}

	public void setConfigDTO(ConfigDTO configDTO) {
		this.configDTO = configDTO;
	}

	public CustomerSettingsDTO getCustomerDto() {
		return customerDto;
	}

	public void setCustomerDto(CustomerSettingsDTO customerDto) {
		this.customerDto = customerDto;
	}
}
