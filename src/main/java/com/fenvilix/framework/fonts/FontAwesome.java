package com.fenvilix.framework.fonts;

/**
 * The app's name for the Font Awesome typeface; its icons are reached as FontAwesome.Icon.faw_*.
 */
public class FontAwesome extends com.mikepenz.fontawesome_typeface_library.FontAwesome {
}
