package com.fenvilix.framework.player.enums;

/**
 * How the pager moves to a part: None jumps, Standard scrolls.
 */
public enum PagerTransition {
	None,
	Standard
}
