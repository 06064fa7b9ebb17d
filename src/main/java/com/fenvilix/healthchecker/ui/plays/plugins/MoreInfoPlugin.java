package com.fenvilix.healthchecker.ui.plays.plugins;

import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;

/**
 * Page dots for the screen-health info pages.
 */
public class MoreInfoPlugin extends IndicatorPlugin {
}
