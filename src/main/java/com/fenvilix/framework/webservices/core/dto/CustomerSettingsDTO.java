/*
 * Gson-mapped customer settings: server, ping and diagnostics URLs, a ping interval, SMS and
 * call-centre numbers, a password policy string, a list of messages and a nested registration
 * config. It implements Serializable, and so does its nested RegistrationConfigDTO, so the whole
 * object can go through Java serialization.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CustomerSettingsDTO implements Serializable {

	/**
	 * Fields are package-private, so other classes in this package can read and write them without
	 * the accessors.
	 */
	@Expose
	@SerializedName("ServerUrl")
	String serverUrl;

	@Expose
	@SerializedName("PingUrl")
	String pingUrl;

	/**
	 * A primitive int, so a JSON document without "PingInterval" leaves it at 0 rather than null.
	 */
	@Expose
	@SerializedName("PingInterval")
	int pingInterval;

	@Expose
	@SerializedName("DiagnosticsUrl")
	String diagnosticsUrl;

	@Expose
	@SerializedName("ServerSMSNo")
	String serverSmsNo;

	@Expose
	@SerializedName("CallCentreNo")
	String callCentreNo;

	@Expose
	@SerializedName("PasswordPolicy")
	String passwordPolicy;

	/**
	 * Null, not an empty list, when the key is absent from the JSON.
	 */
	@Expose
	@SerializedName("HoneyTrapMessages")
	List<String> honeyTrapMsgs;

	/**
	 * Built from the nested "Registration" JSON object and left null when that object is missing.
	 */
	@Expose
	@SerializedName("Registration")
	RegistrationConfigDTO registrationConfigDTO;

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getPingUrl() {
		return pingUrl;
	}

	public void setPingUrl(String pingUrl) {
		this.pingUrl = pingUrl;
	}

	public String getDiagnosticsUrl() {
		return diagnosticsUrl;
	}

	public void setDiagnosticsUrl(String diagnosticsUrl) {
		this.diagnosticsUrl = diagnosticsUrl;
	}

	public int getPingInterval() {
		return pingInterval;
	}

	public void setPingInterval(int pingInterval) {
		this.pingInterval = pingInterval;
	}

	public String getServerSmsNo() {
		return serverSmsNo;
	}

	public void setServerSmsNo(String serverSmsNo) {
		this.serverSmsNo = serverSmsNo;
	}

	public String getCallCentreNo() {
		return callCentreNo;
	}

	public void setCallCentreNo(String callCentreNo) {
		this.callCentreNo = callCentreNo;
	}

	public String getPasswordPolicy() {
		return passwordPolicy;
	}

	public void setPasswordPolicy(String passwordPolicy) {
		this.passwordPolicy = passwordPolicy;
	}

	public List<String> getHoneyTrapMsgs() {
		return honeyTrapMsgs;
	}

	public void setHoneyTrapMsgs(List<String> honeyTrapMsgs) {
		this.honeyTrapMsgs = honeyTrapMsgs;
	}

	public RegistrationConfigDTO getRegistrationConfigDTO() {
		return registrationConfigDTO;
	}

	public void setRegistrationConfigDTO(RegistrationConfigDTO registrationConfigDTO) {
		this.registrationConfigDTO = registrationConfigDTO;
	}
}
