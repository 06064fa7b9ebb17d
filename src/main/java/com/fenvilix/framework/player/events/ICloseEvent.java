package com.fenvilix.framework.player.events;

import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

/** Raised on the player's bus when a dialog closes the player. */
public interface ICloseEvent extends ITypeEvent<IPlayer> {
}
