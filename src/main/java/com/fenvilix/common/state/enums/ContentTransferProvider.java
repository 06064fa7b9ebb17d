package com.fenvilix.common.state.enums;

import java.util.Arrays;
import java.util.List;

/**
 * Cloud storage providers. The name is the preference key prefix ("GOOGLE_DRIVE.enabled").
 */
public enum ContentTransferProvider {
	GOOGLE_DRIVE,
	AWS;

	public static final List<ContentTransferProvider> providers = Arrays.asList(values());
}
