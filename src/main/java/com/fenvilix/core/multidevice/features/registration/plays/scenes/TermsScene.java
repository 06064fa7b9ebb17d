/*
 * Shows the terms and conditions screen until the user accepts, then hands control back to the
 * Registration plugin. getPlay builds a single TermsFragment part with TermsController's TermsExt
 * extension only when the TERMS2 reminder is set and settings do not yet record acceptance. On
 * success TermsComplete records acceptance, clears the reminder and launches Registration, and it
 * stops the player on either outcome.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.TermsFragment;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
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
 * Show the Terms and Conditions Agreements Scene
 * We basically show the TermsFragment, and when it completes, then go back into the Registration
 * Plugin to show the next Scene.
 */
public class TermsScene implements IPlay {

    public static final String TERMS_KEY = "TERMS2";

    public TermsScene() {}

    @Override
    public Play getPlay(Context context) {
        Play play = null;
        Reminders reminders = new Reminders(context);
        ISettings settings = Hub.getSettings(context);

        // If we should display this play, lets create the Play.
        if(reminders.hasReminder(TERMS_KEY) && !settings.getTermsAccepted()) {
            play = PlayBuilder.Builder()
                    .addPart(PartBuilder.Builder().fragment(TermsFragment.class, "Registration/TsAndCsScreen")
                            .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                            .extension(TermsController.TermsExt.class).build())
                    .addEvent(TermsComplete.class).build();
        }
        return play;
    }

    public static IPlay get() { return new TermsScene(); }

    public static class TermsComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if(success) {
                Reminders reminders = new Reminders(context);
                reminders.setReminder(TERMS_KEY, false);
                // Location agreement is recorded together with terms acceptance, and
                // setTermsAccepted is chained on the value returned by setLocationAgreed.
                Hub.getSettings(context)
                        .setLocationAgreed(true)
                        .setTermsAccepted(true);
                // Settings and the reminder are updated before Registration is launched. If
                // Registration then asks this scene again, getPlay finds the terms accepted and
                // returns null.
                Hub.getInstance(context).launch("Registration");
            }

            player.stop();
        }
    }
}
