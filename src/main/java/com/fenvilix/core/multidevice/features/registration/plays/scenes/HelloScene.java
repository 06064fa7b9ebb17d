package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.HelloFragment;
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
 * The HelloScene is a very simple scene which shows the Start screen while the intro reminder
 * is set.
 */
public class HelloScene implements IPlay {

    /**
     * getPlay and StartCompleteEvent both use this key, so they must stay in step.
     */
    public static final String INTRO_KEY = "INTRO2";

    /**
     * Create the HelloScene.
     */
    public HelloScene() {}

    @Override
    public Play getPlay(Context context) {
        // Stays null when the reminder is not set, so no start screen is shown.
        Play play = null;
        Reminders reminders = new Reminders(context);

        // If we should display this play, lets create the Play.
        if(reminders.hasReminder(INTRO_KEY)) {
            play = PlayBuilder.Builder()
                    .addPart(PartBuilder.Builder().fragment(HelloFragment.class, "Registration/HelloScreen")
                            .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                            .build())
                    .addEvent(StartCompleteEvent.class).build();
        }
        return play;
    }

    public static IPlay get() { return new HelloScene(); }

    /**
     * The HelloScene's complete Event listener. If the Start completed successfully, the intro
     * reminder is cleared and Registration is launched.
     *
     * If the Event did NOT complete successfully, the reminder is kept, so the intro is shown
     * next time.
     */
    public static class StartCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if(success) {
                Reminders reminders = new Reminders(context);
                // The reminder is cleared before Registration is launched, so re-entering
                // HelloScene yields null and not the start screen again.
                reminders.setReminder(INTRO_KEY, false);

                // Go to Registration plugin, in which we will also play the appropriate scene
                Hub hub = Hub.getInstance(context);
                hub.launch("Registration");
            }
            // The player stops on both outcomes. Only success launches Registration.
            player.stop();
        }
    }
}
