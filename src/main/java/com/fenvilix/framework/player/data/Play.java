package com.fenvilix.framework.player.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sequence of parts with their config; Serializable so it travels in the player intent.
 */
public class Play implements Serializable {

	Config config = new Config();
	String screenName;
	ArrayList<Part> parts = new ArrayList<>();

	public Config getConfig() {
		return config;
	}

	public ArrayList<Part> getParts() {
		return parts;
	}

	public String getScreenName() {
		return screenName;
	}

	public boolean hasParts() {
		return parts != null && !parts.isEmpty();
	}
}
