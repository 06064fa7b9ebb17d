/*
 * Builds the same three-page diagnostics intro as BrightStarFeatureScene, gated on the FEATURE
 * reminder and using DiagIntroPlugin for the continue button. It differs in using test and value
 * text, default icon tinting on the last two pages, and no action bar colour. IntroCompleteEvent
 * clears the reminder only when the intro succeeds, then starts the diagnostics RegistrationFlow.
 * It shuts the player down in every case.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.diagnostics.features.registration.plays.DiagIntroPlugin;
import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.intro.IntroView;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class FeatureScene implements IPlay {
    /**
     * Same key string that BrightStarFeatureScene checks, so clearing it in either scene hides
     * both intros.
     */
    public static final String FEATURE_KEY = "FEATURE";
    @Override
    public Play getPlay(Context context) {
        Play introPlay = null;
        Reminders reminders = new Reminders(context);
        // Returns null when the reminder is not set, so no intro is built.
        if (reminders.hasReminder(FEATURE_KEY)) {
            context.getString(R.string.registration__want_to_know_device_worth);
            String testSpiel = context.getString(R.string.registration__perform_quick_tests);
            String valueSpiel = context.getString(R.string.registration__give_value_of_device);
            context.getString(R.string.registration__instant_money_off);

            // Only the first page turns icon tinting off. The second and third use the builder's
            // default and set no part name.
            introPlay = Intro.Builder(context)
                    .add(
                            IntroView.Builder(context)
                                    .setApplyIconTint(false)
                                    .setIntroSubTitle(context.getString(R.string.health_checker__tagline))
                                    .body(context.getString(R.string.registration__get_started))
                                    .showTAndCsText(true)
                                    .tAndCsText(context.getString(R.string.registration__agree_to_terms_html))
                                    .image(com.fenvilix.core.diagnostics.R.drawable.ic_logo_alt)
                                    .build()
                    )
                    .add(
                            IntroView.Builder(context)
                                    .setIntroSubTitle(context.getString(R.string.registration__feature_diagnostics_trade_title))
                                    .body(testSpiel)
                                    .showTAndCsText(true)
                                    .tAndCsText(context.getString(R.string.registration__agree_to_terms_html))
                                    .image(com.fenvilix.core.diagnostics.R.drawable.ic_intro_diagnostics)
                                    .build()
                    )
                    .add(
                            IntroView.Builder(context)
                                    .setIntroSubTitle(context.getString(R.string.registration__feature_diagnostics_get_cash))
                                    .body(valueSpiel)
                                    .showTAndCsText(true)
                                    .tAndCsText(context.getString(R.string.registration__agree_to_terms_html))
                                    .image(com.fenvilix.core.diagnostics.R.drawable.diagnostics_trade_value_white)
                                    .build()
                    ).indicator(DiagIntroPlugin.class)
                    .screenName("Registration/Intro")
                    .build(IntroCompleteEvent.class);
            // Wrapped so DiagnosticsController.DeviceServiceExt applies to the whole intro play.
            PlayBuilder playBuilder = new PlayBuilder();
            playBuilder.play(
                    introPlay
            );

            playBuilder.addExtension(DiagnosticsController.DeviceServiceExt.class);

            introPlay = playBuilder
                    .build();
        }
        return introPlay;
    }

    public static IPlay get() {
        return new FeatureScene();
    }

    public static class IntroCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            // A cancelled or failed intro keeps the reminder, so getPlay builds the intro again
            // the next time it is asked.
            if (success) {
                Reminders reminders = new Reminders(context);
                reminders.setReminder(FEATURE_KEY, false);
                // Fully qualified to run the diagnostics subclass. The imported RegistrationFlow
                // is the core class, used here only for CheckPoint.
                com.fenvilix.diagnostics.features.registration.plays.RegistrationFlow.get(context)
                        .run(RegistrationFlow.CheckPoint.Start);
            }

            // Runs on success and failure alike.
            player.nav().shutDown();

        }
    }

}
