/*
 * Builds the side plays ("punch-outs") that the health checker opens outside the main test flow:
 * installing the buddy app, a how-to for the buddy test, and a three-page explainer about screen
 * health. getPunchout checks activation and then picks one of three private builders. launch wraps
 * the result and starts it in the player. IntroLauncher and getHowTo also call getPunchout to
 * embed the install play inside an IntroFragment.
 */
package com.fenvilix.healthchecker.ui.plays.launchers;

import android.content.Context;

import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.ui.fragments.IntroFragment;
import com.fenvilix.healthchecker.ui.fragments.buddy.InstallFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.MoreInfoFragment;
import com.fenvilix.healthchecker.ui.plays.Events.IntroComplete;
import com.fenvilix.healthchecker.ui.plays.Events.LaunchComplete;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.PunchOutType;
import com.fenvilix.healthchecker.ui.plays.plugins.MoreInfoPlugin;

public class PunchOutLauncher {

    /**
     * Throws NotAvailableException when the hub is not activated. The player is started only if
     * the resulting play has parts.
     */
    public static void launch(Context context, PunchOutType type) throws NotAvailableException {
        PlayBuilder builder = new PlayBuilder();
        builder.play(getPunchout(context, type));

        if (builder.hasParts()) {
            PlayerActivity.run(context, builder.build());
        }
    }

    /**
     * Returns null for any PunchOutType the switch does not list. The activation check runs first,
     * so every branch, including getBuddyInstall which takes no context, is covered by it.
     */
    public static Play getPunchout(Context context, PunchOutType type) throws NotAvailableException {
        TestLauncher.isConfigured(context);

        Play play = null;

        switch (type) {
            case BUDDY_HOW_TO: {
                play = getHowTo(context);
                break;
            }
            case BUDDY_INSTALL: {
                play = getBuddyInstall();
                break;
            }
            case RESULTS_FIND_OUT_MORE: {
                play = getMoreInfo(context);
                break;
            }
        }

        return play;
    }

    /**
     * A single InstallFragment part, styled with the diagnostics action bar, icon and background
     * colours used by the other launchers.
     */
    private static Play getBuddyInstall() {
        return new PlayBuilder()
                .addPart(PartBuilder.Builder()
                        .fragment(InstallFragment.class, DeviceHealthFeature.ID + "/punchout/" + PunchOutType.BUDDY_INSTALL)
                        .orientation(Orientation.Portrait)
                        .actionBarBack(true)
                        .build())
                .actionBarColorRes(R.color.diagnostics_action_bar)
                .iconColorRes(R.color.diagnostics_action_icon)
                .backgroundColor(R.color.diagnostics_action_background)
                .build();
    }

    /**
     * Reuses IntroFragment without a video (VIDEO_ID -1). The "go" button is captioned Continue,
     * and a punch-out leads to the buddy install play. That nested play is built through
     * getPunchout, so the activation check runs again.
     */
    private static Play getHowTo(Context context) throws NotAvailableException {
        return new PlayBuilder()
                .addPart(PartBuilder.Builder()
                        .fragment(IntroFragment.class, DeviceHealthFeature.ID + "/punchout/" + PunchOutType.BUDDY_HOW_TO)
                        .param("VIDEO_ID", -1)
                        .param("CAPTION", context.getString(R.string.health_checker__buddy_tell_me_more_title))
                        .param("GO_BUTTON_CAPTION", context.getString(R.string.common__continue))
                        .param("HIDE_SKIP", true)
                        .param("PUNCH_OUT_CAPTION", context.getString(R.string.health_checker__buddy_install_punchout))
                        .param("PUNCH_OUT_PLAY",
                                new PlayBuilder()
                                    .play(getPunchout(context, PunchOutType.BUDDY_INSTALL))
                                    .addEvent(IntroComplete.class)
                                    .build())
                        .orientation(Orientation.Portrait)
                        .padActionBar(false)
                        .actionBarBack(true)
                        .build())
                .actionBarColorRes(R.color.diagnostics_action_bar)
                .iconColorRes(R.color.diagnostics_action_icon)
                .backgroundColor(R.color.diagnostics_action_background)
                .build();
    }

    /**
     * Three MoreInfoFragment pages in a fixed order (reflection, dirt and dust, mirror issues).
     * MoreInfoPlugin is used as the page indicator, and the play ends with LaunchComplete.
     */
    private static Play getMoreInfo(Context context) {
        return Intro.Builder(context)
                .add(MoreInfoFragment.Builder(context)
                        .body(context.getString(R.string.health_checker__screen_health_one))
                        .image(R.drawable.ic_reflection)
                        .build())
                .add(MoreInfoFragment.Builder(context)
                        .body(context.getString(R.string.health_checker__screen_health_two))
                        .image(R.drawable.ic_dirt_dust)
                        .build())
                .add(MoreInfoFragment.Builder(context)
                        .body(context.getString(R.string.health_checker__screen_health_three))
                        .image(R.drawable.ic_mirror_issues)
                        .build())
                .indicator(MoreInfoPlugin.class)
                .screenName(DeviceHealthFeature.ID + "/ScreenTestMoreInfo")
                .build(LaunchComplete.class);
    }
}
