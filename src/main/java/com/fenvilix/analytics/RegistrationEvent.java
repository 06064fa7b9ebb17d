package com.fenvilix.analytics;

/**
 * Analytics actions of the registration flow.
 */
public enum RegistrationEvent {
	Code_Requested,
	Login,
	Create_Account,
	Registration_Skipped
}
