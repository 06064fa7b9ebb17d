package com.fenvilix.framework.hub.enums;

/** What a feature needs besides permissions. */
public enum Attribute
{
	ACCOUNT
}
