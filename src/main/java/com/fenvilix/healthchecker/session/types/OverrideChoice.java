package com.fenvilix.healthchecker.session.types;

/**
 * A row where the user can override a test result.
 */
public class OverrideChoice {
}
