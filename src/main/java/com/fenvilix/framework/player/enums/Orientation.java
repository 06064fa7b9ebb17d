package com.fenvilix.framework.player.enums;

/**
 * Screen orientation a part asks for; a part without one leaves the orientation free.
 */
public enum Orientation {
	Portrait
}
