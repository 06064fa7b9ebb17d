/*
 * Builds a three-page intro for the diagnostics feature, shown only while the FEATURE reminder is
 * set, with DiagIntroPlugin supplying the continue button. The intro is wrapped in a play that
 * adds DiagnosticsController.DeviceServiceExt and the default theme colour for the action bar.
 * When the intro completes, IntroCompleteEvent clears the reminder, starts the diagnostics
 * RegistrationFlow at Start on success, and shuts the player down.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.diagnostics.R;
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

public class BrightStarFeatureScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        // Uses IntroCompleteEvent as the completion handler. The private overload lets the same
        // intro be built with another event class.
        return getPlay(context, IntroCompleteEvent.class);
    }

    private Play getPlay(Context context, Class<? extends ICompleteEvent> completeEvent) {
        Play introPlay = null;
        Reminders reminders = new Reminders(context);
        // With no FEATURE reminder the method returns null and no intro is shown.
        if (reminders.hasReminder("FEATURE")) {
            String welcomeSpiel = context.getString(com.fenvilix.R.string.registration__get_started);
            String tradeSpiel = context.getString(com.fenvilix.R.string.registration__feature_diagnostics_trade);
            String questionsSpiel = context.getString(com.fenvilix.R.string.registration__feature_diagnostics_questions);

            // Each page turns icon tinting off and shows the terms-agreement text. The first page
            // carries the tagline and logo. The second and third use the app name as part name,
            // with trade and cash titles.
            introPlay = Intro.Builder(context)
                    .add(
                            IntroView.Builder(context)
                                    .setApplyIconTint(false)
                                    .setIntroSubTitle(context.getString(com.fenvilix.R.string.health_checker__tagline))
                                    .body(welcomeSpiel)
                                    .showTAndCsText(true)
                                    .tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
                                    .image(com.fenvilix.core.diagnostics.R.drawable.ic_logo_alt)
                                    .build()
                    )
                    .add(
                            IntroView.Builder(context)
                                    .setApplyIconTint(false)
                                    .partName(context.getString(R.string.hub__app_name))
                                    .setIntroSubTitle(context.getString(com.fenvilix.R.string.registration__feature_diagnostics_trade_title))
                                    .body(tradeSpiel)
                                    .showTAndCsText(true)
                                    .tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
                                    .image(com.fenvilix.core.diagnostics.R.drawable.ic_intro_diagnostics)
                                    .build()
                    )
                    .add(
                            IntroView.Builder(context)
                                    .setApplyIconTint(false)
                                    .partName(context.getString(R.string.hub__app_name))
                                    .setIntroSubTitle(context.getString(com.fenvilix.R.string.registration__feature_diagnostics_get_cash))
                                    .body(questionsSpiel)
                                    .showTAndCsText(true)
                                    .tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
                                    .image(com.fenvilix.core.diagnostics.R.drawable.diagnostics_wallet)
                                    .build()
                    ).indicator(DiagIntroPlugin.class)
                    .screenName("Registration/Intro")
                    .build(completeEvent);
            // The intro play is wrapped in a second builder so the device-service extension and
            // action bar colour apply to the whole play.
            PlayBuilder playBuilder = new PlayBuilder();
            playBuilder.play(
                    introPlay
            );

            playBuilder.addExtension(DiagnosticsController.DeviceServiceExt.class);

            introPlay = playBuilder.actionBarColorRes(com.fenvilix.core.diagnostics.R.color.default_theme_color)
                    .build();
        }
        return introPlay;
    }

    public static IPlay get() {
        return new BrightStarFeatureScene();
    }

    /**
     * Clears the reminder on success and failure alike, so this intro is not offered again either
     * way. FeatureScene checks the same FEATURE key.
     */
    public static class IntroCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            Reminders reminders = new Reminders(context);
            reminders.setReminder("FEATURE", false);

            if (success) {
                // This is the diagnostics subclass of RegistrationFlow. It is fully qualified
                // because the import refers to the core class, whose CheckPoint is used.
                com.fenvilix.diagnostics.features.registration.plays.RegistrationFlow.get(context)
                        .run(RegistrationFlow.CheckPoint.Start);
            }


            // The player is shut down in every case, after any new flow has been started.
            player.nav().shutDown();

        }
    }

}
