package com.fenvilix.healthchecker.ui.plays.plugins;

import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;

/**
 * Page dots for the chain of test intros; each intro page starts its test with its own button.
 */
public class IntroPlugin extends IndicatorPlugin {
}
