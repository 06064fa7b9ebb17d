/*
 * Shows a single HelloFragment page while the INTRO2 reminder is set, and returns null otherwise.
 * When that page completes successfully, StartCompleteEvent clears the reminder and launches the
 * Registration feature through the hub.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.diagnostics.features.registration.fragments.HelloFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Intro for registration
 */

public class HelloScene implements IPlay {
    public static final String INTRO_KEY = "INTRO2";

    @Override
    public Play getPlay(Context context) {
        Reminders reminders = new Reminders(context);
        // Portrait, no transition and no title. No back-stack setting is given, unlike
        // DiagnosticsVerifyScene.
        return reminders.hasReminder(INTRO_KEY)
                ?
                PlayBuilder.Builder()
                        .addPart(PartBuilder.Builder()
                                .fragment(HelloFragment.class, "Registration/HelloScreen")
                                .title(null)
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.None)
                                .build()
                        )
                        .addEvent(StartCompleteEvent.class)
                        .build()
                : null;
    }

    public static IPlay get() {
        return new HelloScene();
    }

    /**
     * The player is stopped on every outcome, but only success clears INTRO2, so a cancelled hello
     * page is offered again on the next getPlay.
     */
    public static class StartCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                Reminders reminders = new Reminders(context);
                reminders.setReminder(INTRO_KEY, false);
                // Hands over to the Registration feature by name. The reminder is cleared first,
                // so this scene returns null from then on.
                Hub.getInstance(context).launch("Registration");
            }

            player.stop();

        }
    }

}
