package com.fenvilix.common.settings.model;

import java.util.ArrayList;

/**
 * Collects a feature's settings in order.
 */
public class SettingBuilder {
	private ArrayList<Setting> settings = new ArrayList<>();

	public SettingBuilder add(Setting setting) {
		settings.add(setting);
		return this;
	}

	public ArrayList<Setting> build() {
		return settings;
	}
}
