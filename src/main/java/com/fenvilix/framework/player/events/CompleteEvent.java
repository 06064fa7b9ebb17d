package com.fenvilix.framework.player.events;

import android.content.Context;

import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Default complete listener: lets the play end, either way, once its complete event was raised.
 */
public class CompleteEvent implements ICompleteEvent {

	@Override
	public void onEvent(Context context, IPlayer player, boolean completed) {
		// The event is already marked done, so this pops the play or closes the player.
		player.nav().complete();
	}
}
