/*
 * Offers a one-screen terms play and records its completion. getPlay builds it only while the
 * TERMS2 reminder is set and the settings don't report the terms as accepted, and it attaches the
 * TermsController.TermsExt extension to the part. TermsComplete clears the reminder after a
 * successful run and launches the Registration feature. The player is stopped in every case.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.diagnostics.features.registration.fragments.TermsFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class TermsScene implements IPlay {
    public static final String TERMS_KEY = "TERMS2";

    @Override
    public Play getPlay(Context context) {
        Reminders reminders = new Reminders(context);

        // Both conditions must hold: for example, a set reminder with terms already accepted in
        // settings still yields null.
        boolean show = reminders.hasReminder(TERMS_KEY) && !(Hub.getSettings(context).getTermsAccepted());

        return show ? PlayBuilder.Builder().
                addPart(PartBuilder.Builder()
                        .fragment(TermsFragment.class, "Registration/TsAndCsScreen")
                        .title(null)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .extension(TermsController.TermsExt.class)
                        .build())
                .addEvent(TermsComplete.class)
                .build() : null;
    }

    public static IPlay get() {
        return new TermsScene();
    }

    public static class TermsComplete implements ICompleteEvent {

        @Override
        public void onEvent(Context c, IPlayer player, boolean success) {

            // A run ending with success false leaves TERMS2 set, so the next getPlay offers the
            // terms again unless settings now mark them accepted.
            if (success) {
                Reminders reminders = new Reminders(c);
                reminders.setReminder(TERMS_KEY, false);

                Hub.getInstance(c).launch("Registration");
            }
            player.stop();
        }
    }
}
