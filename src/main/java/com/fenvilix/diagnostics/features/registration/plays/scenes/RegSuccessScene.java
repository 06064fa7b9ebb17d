/*
 * Decides whether to show a one-screen registration success play and handles its end. getPlay
 * builds the play only while the REG_SUCCESS reminder is set. When the play completes
 * successfully, RegSuccessEvent clears that reminder and launches the Registration feature, so
 * later getPlay calls return null. The player is stopped whether or not the play succeeded.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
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

    @Override
    public Play getPlay(Context context) {
        Reminders reminders = new Reminders(context);

        // The reminder is the only condition; with no reminder set, the method returns null
        // instead of a play.
        boolean show = reminders.hasReminder(SUCCESS_KEY);

        return show ? PlayBuilder.Builder().
                addPart(PartBuilder.Builder()
                        .fragment(RegistrationSuccessFragment.class, "Registration/RegistrationSuccessScreen")
                        .title(null)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .backStack(false)
                        .build())
                .addEvent(RegSuccessEvent.class)
                .build() : null;
    }

    public static IPlay get() {
        return new RegSuccessScene();
    }

    public static class RegSuccessEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context c, IPlayer player, boolean success) {

            // Only a successful completion clears the reminder. When success is false the reminder
            // stays set, so the next getPlay builds the screen again.
            if (success) {
                Reminders reminders = new Reminders(c);
                reminders.setReminder(SUCCESS_KEY, false);

                Hub.getInstance(c).launch("Registration");
            }
            player.stop();
        }
    }
}
