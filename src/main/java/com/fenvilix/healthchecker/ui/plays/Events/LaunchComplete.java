package com.fenvilix.healthchecker.ui.plays.Events;

import android.content.Context;

import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Ends a play started on its own (a single test, the more-info pages): the play closes either
 * way.
 */
public class LaunchComplete implements ICompleteEvent {

    @Override
    public void onEvent(Context context, IPlayer player, boolean completed) {
        if (completed) {
            player.nav().complete();
        } else {
            player.nav().cancel();
        }
    }
}
