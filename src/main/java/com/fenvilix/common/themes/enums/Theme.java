package com.fenvilix.common.themes.enums;

/** Colour themes of views and flat buttons; ThemeManager indexes these by ordinal. */
public enum Theme {
    THEME_NONE,
    THEME_CUSTOMER,
    THEME_CARD_BACK,
    THEME_CARD_FRONT,
    THEME_ERROR,
    THEME_CANCEL,
    THEME_DISABLE
}
