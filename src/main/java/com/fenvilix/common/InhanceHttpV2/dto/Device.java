package com.fenvilix.common.InhanceHttpV2.dto;

import com.fenvilix.common.state.ISettings;

/**
 * The device as the legacy services know it
 */
public class Device {
	String tagCode;
	String imsi;

	public Device(ISettings settings) {
		tagCode = settings.getTagCode();
		imsi = settings.getImsi();
	}
}
