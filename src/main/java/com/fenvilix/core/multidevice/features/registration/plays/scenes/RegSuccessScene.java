/*
 * Builds the final registration success screen and sends the user home when it completes. getPlay
 * always returns one portrait RegistrationSuccessFragment part with backStack disabled.
 * RegSuccessEvent calls the Hub's goHome only on success and stops the player in both cases.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.RegistrationSuccessFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class RegSuccessScene implements IPlay {

    public static final String SUCCESS_KEY = "REG_SUCCESS";

    public RegSuccessScene() { }

    @Override
    public Play getPlay(Context context) {
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(RegistrationSuccessFragment.class, "Registration/RegistrationSuccessScreen")
                        .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                        .backStack(false).build())
                .addEvent(RegSuccessEvent.class).build();
    }

    public static IPlay get() { return new RegSuccessScene(); }

    public static class RegSuccessEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            // Without braces the if guards only goHome, and the stop below runs whatever the
            // outcome.
            if(success)
                Hub.getInstance(context).goHome();

            player.stop();
        }
    }
}
