package com.fenvilix.healthchecker.ui.plays.Events;

import android.content.Context;

import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Ends a test play launched from an intro: a completed test returns to the intro play and moves
 * to its next page; a cancelled one just returns to the intro.
 */
public class IntroComplete implements ICompleteEvent {

    @Override
    public void onEvent(Context context, IPlayer player, boolean completed) {
        if (completed) {
            player.nav().getStack().pop().goNext();
        } else {
            player.nav().cancel();
        }
    }
}
