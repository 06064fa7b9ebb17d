package com.fenvilix.common.InhanceHttpV2.dto;

/**
 * Where the legacy signed requests go: server, service path and the device's tag code
 */
public class ConnectionDetails {
	public String baseUrl;
	public String baseEndpoint;
	public String tagCode;
}
