package com.fenvilix.common.state.enums;

public enum UpsellType {
	AUTH,
	TEXT
}
