/*
 * Builds the intro screens that come before the device health tests and starts them in the player.
 * launch either wraps one intro Part in a play, or for IntroType.ALL chains the glass selector
 * (when present), the touch intro and the button intro. getIntro reads DiagnosticsSettingsAdapter
 * to decide what each intro contains, fills an IntroFragment part with display parameters, and
 * embeds a test play from TestLauncher (plus a punch-out play from PunchOutLauncher for the buddy
 * target). When the chosen test yields no parts, getIntro returns null.
 */
package com.fenvilix.healthchecker.ui.plays.launchers;

import android.content.Context;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.GlassTestSelectorFragment;
import com.fenvilix.healthchecker.ui.fragments.IntroFragment;
import com.fenvilix.healthchecker.ui.plays.Events.IntroComplete;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.PunchOutType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.plugins.IntroPlugin;

public class IntroLauncher {
    /**
     * Throws NotAvailableException through getIntro when the hub is not activated, so nothing is
     * started in that case. The player only runs when at least one part was added.
     */
    public static void launch(Context context, IntroType type) throws NotAvailableException {
        PlayBuilder builder = new PlayBuilder();

        // ALL strings three intros into one play, and the colours, icon tint and IntroPlugin are
        // set on that play. A single intro gets no such styling here.
        if (type == IntroType.ALL) {

            Part intro = getIntro(context, IntroType.DEVICE_GLASS_SELECTOR);
            // The glass selector intro is null when neither the mirror test nor the buddy test is
            // enabled, so it is only added when present.
            if (intro != null) {
                builder.addPart(PartBuilder.Builder().part(intro).actionBarBack(true).build());
            }
            // Touch comes before the buttons, so the user sees them in that order after the
            // optional glass selector.
            builder.addPart(PartBuilder.Builder().part(getIntro(context, IntroType.DEVICE_TOUCH)).actionBarBack(true).build())
                    .addPart(PartBuilder.Builder().part(getIntro(context, IntroType.DEVICE_BUTTON_ALL)).actionBarBack(true).build())
                    .addExtension(IntroPlugin.class)
                    .actionBarColorRes(R.color.diagnostics_action_bar)
                    .iconColorRes(R.color.diagnostics_action_icon)
                    .backgroundColor(R.color.diagnostics_action_background);
        }
        else {
            builder.addPart(getIntro(context, type));
        }

        // If every intro came back empty, no player is started.
        if (builder.hasParts()) {
            PlayerActivity.run(context, builder.build());
        }
    }

    /**
     * Same as the three-argument form, with IntroComplete as the completion event.
     */
    public static Part getIntro(Context context, IntroType type) throws NotAvailableException {
        return getIntro(context, type, null);
    }

    /**
     * Returns a Part for the given intro, or null when the intro has nothing to launch. Examples
     * are a disabled mirror or buddy test, or a type the switch does not handle. complete is the
     * event placed on the embedded launch play.
     */
    public static Part getIntro(Context context, IntroType type, Class<? extends ICompleteEvent> complete) throws NotAvailableException {
        // Throws NotAvailableException before anything is built if the tag code is empty or the
        // DeviceHealth feature state is missing.
        TestLauncher.isConfigured(context);

        Part part = null;

        if (complete == null) {
            complete = IntroComplete.class;
        }

        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);

        // Defaults used by any case that does not override them. A videoId of -1 means no tutorial
        // video, as in the button and buddy intros. The title falls back to the app name.
        int videoId = -1;
        int layout = R.layout.fragment_intro;
        String title = context.getString(R.string.hub__app_name);
        String titleText = null;
        String caption = null;

        String punchOutCaption = null;
        // launchBuilder holds the test play the intro starts. punchOutBuilder holds an optional
        // side play, and only the buddy target fills it. Both are passed to IntroFragment even
        // when empty.
        PlayBuilder launchBuilder = new PlayBuilder();
        PlayBuilder punchOutBuilder = new PlayBuilder();

        switch (type) {
            case DEVICE_GLASS_SELECTOR: {
                // With both tests enabled the user picks one in GlassTestSelectorFragment. That
                // part is returned directly and never goes through the IntroFragment path below.
                if (settings.isMirrorTestEnabled() && settings.isBuddyEnabled()) {
                    return PartBuilder.Builder()
                            .fragment(GlassTestSelectorFragment.class, DeviceHealthFeature.ID + "/Intro/GlassTestSelector")
                            .backStack(false)
                            .padActionBar(false)
                            .orientation(Orientation.Portrait)
                            .build();
                }
                else if (settings.isMirrorTestEnabled()) {
                    // Only the mirror test is enabled, so the mirror intro is used directly and
                    // the caller's complete event is kept.
                    return getIntro(context, IntroType.DEVICE_MIRROR, complete);
                } else if (settings.isBuddyEnabled()) {
                    return getIntro(context, IntroType.DEVICE_BUDDY_TARGET, complete);
                }
                // Neither test is enabled, so launchBuilder stays empty and the method returns
                // null.
                break;
            }
            case DEVICE_MIRROR: {
                // When the mirror test is disabled the fields stay at their defaults and
                // launchBuilder stays empty, so the result is null.
                if (settings.isMirrorTestEnabled()) {
                    videoId = R.raw.mirror_test_tut;
                    title = context.getString(R.string.health_checker__screen_damage_title);
                    titleText = context.getString(R.string.health_checker__mirror_test_title);
                    caption = context.getString(R.string.health_checker__used_to_determine_screen_health);
                    launchBuilder.play(TestLauncher.getTestPlay(context, TestType.DEVICE_MIRROR, null));
                }
                break;
            }
            case DEVICE_TOUCH: {
                videoId = R.raw.paint_tutorial;
                title = context.getString(R.string.health_checker__touch_screen_test_title);
                titleText = context.getString(R.string.health_checker__used_to_determine_touch_health);
                caption = context.getString(R.string.health_checker__touch_test_instructions);
                launchBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_TOUCH));
                break;
            }
            case DEVICE_BUTTON_ALL: {
                layout = R.layout.fragment_intro_button_test;
                caption = context.getString(R.string.health_checker__button_test_intro);
                // The four button tests run in this order: volume up, volume down, power, home.
                // All of them are shown behind the button-test layout set above.
                launchBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP))
                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN))
                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER))
                        .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME));
                break;
            }
            case DEVICE_BUDDY_TARGET: {
                // The buddy intro has no video or title text. It offers the buddy test as the main
                // action and a punch-out to install the companion app.
                if (settings.isBuddyEnabled()) {
                    caption = context.getString(R.string.health_checker__buddy_tell_me_more_title);
                    launchBuilder.play(TestLauncher.getTestPlay(context, TestType.DEVICE_BUDDY_TARGET, null));
                    punchOutCaption = context.getString(R.string.health_checker__buddy_install_punchout);
                    punchOutBuilder.play(PunchOutLauncher.getPunchout(context, PunchOutType.BUDDY_INSTALL));
                }
                break;
            }
        }

        if (launchBuilder.hasParts()) {
            // Any events already on the launch play are dropped so that only the given complete
            // event is fired when the launched test play finishes.
            launchBuilder.clearEvents().addEvent(complete);
            // The screen name is built from the intro type, for example DeviceHealthFeature.ID +
            // "/Intro/DEVICE_TOUCH". HIDE_SKIP is always true for these intros.
            part = PartBuilder.Builder()
                    .fragment(IntroFragment.class, DeviceHealthFeature.ID + "/Intro/" + type)
                    .title(title)
                    .param("VIDEO_ID", videoId)
                    .param("LAUNCH_PLAY", launchBuilder.build())
                    .param("LAYOUT", layout)
                    .param("TITLE_TEXT", titleText)
                    .param("CAPTION", caption)
                    .param("HIDE_SKIP", true)
                    .param("PUNCH_OUT_CAPTION", punchOutCaption)
                    .param("PUNCH_OUT_PLAY", punchOutBuilder.build())
                    .backStack(true)
                    .orientation(Orientation.Portrait)
                    .build();
        }

        // null when launchBuilder had no parts.
        return part;
    }
}
