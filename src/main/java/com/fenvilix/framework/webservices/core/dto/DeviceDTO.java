package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A device as the server keeps it. Fields left null are not sent, so a DTO holding only a few
 * values updates only those.
 */
public class DeviceDTO implements Serializable {

	@Expose
	@SerializedName("TagCode")
	private String tagCode;

	@Expose
	@SerializedName("Name")
	private String name;

	@Expose
	@SerializedName("IMEI")
	private String IMEI;

	@Expose
	@SerializedName("AppVersion")
	private String appVersion;

	@Expose
	@SerializedName("BirthDate")
	private Date birthDate;

	@Expose
	@SerializedName("LastSeen")
	private Date lastSeen;

	@Expose
	@SerializedName("Country")
	private String country;

	@Expose
	@SerializedName("Customer")
	private String customer;

	@Expose
	@SerializedName("Language")
	private String language;

	@Expose
	@SerializedName("Timezone")
	private String timezone;

	@Expose
	@SerializedName("OsVersion")
	private String osVersion;

	@Expose
	@SerializedName("ProductCode")
	private String productCode;

	@Expose
	@SerializedName("PhoneNumber")
	private String phoneNumber;

	@Expose
	@SerializedName("PhoneNumberVerified")
	private Boolean phoneNumberVerified;

	@Expose
	@SerializedName("UrlPassword")
	private String urlPassword;

	@Expose
	@SerializedName("LocationAgreed")
	private Boolean locationAgreed;

	@Expose
	@SerializedName("MarketingConsent")
	private Boolean marketingConsent;

	@Expose
	@SerializedName("MessageProtocolVersion")
	private Integer messageProtocolVersion;

	@Expose
	@SerializedName("Model")
	private ModelDTO model;

	public String getTagCode() {
		return tagCode;
	}

	public void setTagCode(String tagCode) {
		this.tagCode = tagCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public Date getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(Date lastSeen) {
		this.lastSeen = lastSeen;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public Boolean getPhoneNumberVerified() {
		return phoneNumberVerified;
	}

	public String getUrlPassword() {
		return urlPassword;
	}

	public void setLocationAgreed(boolean locationAgreed) {
		this.locationAgreed = locationAgreed;
	}

	public void setMarketingConsent(Boolean marketingConsent) {
		this.marketingConsent = marketingConsent;
	}

	public void setMarketingConsent(boolean marketingConsent) {
		this.marketingConsent = marketingConsent;
	}

	public void setMessageProtocolVersion(int messageProtocolVersion) {
		this.messageProtocolVersion = messageProtocolVersion;
	}

	public ModelDTO getModel() {
		return model;
	}

	public void setModel(ModelDTO model) {
		this.model = model;
	}
}
