/*
 * Chooses the insurance entry point from a setting: once the user has run tests, getPlay goes
 * straight to the assessment page, and otherwise it shows the insurance flow page.
 * getGlassTestOnlyPlay and getAllTestsPlay wrap a test scene fetched from the Hub and attach
 * InsuranceFlowCompleteEvent. That event sets the flag and launches an assessment play whose
 * AssessmentCompleteEvent shuts the navigator down. The flag written by the completion event is
 * what makes a later getPlay skip the insurance flow page.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.insurance.AssessmentFragment;
import com.fenvilix.healthchecker.ui.fragments.insurance.InsuranceFlowFragment;

public class InsuranceFlow implements IPlay {

    @Override
    public Play getPlay(Context context) {

        PlayBuilder builder = new PlayBuilder();

        Play play = null;

        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);

        // Within this file, the flag is set to true only by InsuranceFlowCompleteEvent.
        if (settings.hasUserRanTests()) {

            // Clearing before adding AssessmentCompleteEvent matches the event setup of the
            // assessment play launched from InsuranceFlowCompleteEvent.
            builder.clearEvents();

            PartBuilder partBuilder;

            // Assessment Fragment
            partBuilder = PartBuilder.Builder()
                    .name("AssessmentFragment")
                    .fragment(AssessmentFragment.class, DeviceHealthFeature.ID + "/" + "AssessmentFragment")
                    .extension(DrawerPlugin.class)
                    .orientation(Orientation.Portrait)
                    .title(context.getString(R.string.health_checker__assessment));

            // Add the part
            builder.addPart(partBuilder.build())
                    .addEvent(AssessmentCompleteEvent.class);

            // Build the Play
            play = builder.build();

        } else {

            // The insurance flow page has no back arrow and no completion event, because events
            // are cleared right before build.
            PartBuilder partBuilder;

            // Insurance Flow Fragment
            partBuilder = PartBuilder.Builder()
                    .fragment(InsuranceFlowFragment.class, DeviceHealthFeature.ID + "/" + "InsuranceFlow")
                    .title(context.getString(R.string.hub__app_name))
                    .actionBarBack(false)
                    .extension(DrawerPlugin.class)
                    .orientation(Orientation.Portrait)
                    .transition(PagerTransition.Standard);

            // Add the Part
            builder.addPart(partBuilder.build());

            // Clear the Events and Build the Play
            play = builder.clearEvents().build();
        }

        return play;
    }

    public Play getGlassTestOnlyPlay(Context context) {

        PlayBuilder builder = new PlayBuilder();

        // The scene is looked up by the feature ID and the name GLASSTESTONLY, and its events are
        // replaced by InsuranceFlowCompleteEvent so that finishing the test leads to the
        // assessment.
        builder.play(Hub.getInstance(context).getScene(DeviceHealthFeature.ID, "GLASSTESTONLY"))
                .clearEvents()
                .addEvent(InsuranceFlowCompleteEvent.class);

        return builder.build();
    }

    public Play getAllTestsPlay(Context context) {

        PlayBuilder builder = new PlayBuilder();

        // Uses the same wrapping as getGlassTestOnlyPlay but for the ALLTESTS scene, so both test
        // runs end in the same assessment.
        builder.play(Hub.getInstance(context).getScene(DeviceHealthFeature.ID, "ALLTESTS"))
                .clearEvents()
                .addEvent(InsuranceFlowCompleteEvent.class);

        return builder.build();
    }

    public static class InsuranceFlowCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {

            if (complete) {

                // The flag is set before the assessment launches, so a later getPlay reading the
                // same setting goes straight to the assessment even if this one is abandoned.
                DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
                settings.setUserRanTests(true);

                PlayBuilder builder = new PlayBuilder();

                // Assessment Fragment
                PartBuilder partBuilder = PartBuilder.Builder()
                        .name("AssessmentFragment")
                        .fragment(AssessmentFragment.class, DeviceHealthFeature.ID + "/" + "AssessmentFragment")
                        .extension(DrawerPlugin.class)
                        .orientation(Orientation.Portrait)
                        .title(context.getString(R.string.health_checker__assessment));

                // Add the part
                builder.clearEvents()
                        .addPart(partBuilder.build())
                        .addEvent(AssessmentCompleteEvent.class);

                // Launch the Assessment
                player.nav().launch(builder.build());

            } else {

                // Cancelling leaves the flag unset, so the insurance flow page is shown again the
                // next time.
                player.nav().cancel();
            }
        }
    }

    public static class AssessmentCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {

            // Runs whatever the complete flag is, so finishing the assessment and abandoning it
            // both shut the navigator down.
            player.nav().shutDown();
        }
    }
}
