/*
 * Builds and starts the plays for the individual device health tests: touch, battery, mirror,
 * buddy (both roles) and the hardware buttons. getTest turns a TestType into a play of fragment
 * parts, gated by DiagnosticsSettingsAdapter for the mirror and buddy tests. getTestPlay wraps
 * that play, or the hub's "ALLTESTS" scene for TestType.ALL, with a background colour and a
 * completion event. launchTest runs the result in PlayerActivity. isConfigured is the activation
 * check that getTest, IntroLauncher and PunchOutLauncher call first.
 */
package com.fenvilix.healthchecker.ui.plays.launchers;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.BatteryConditionFragment;
import com.fenvilix.healthchecker.ui.fragments.buddy.BuddyResultFragment;
import com.fenvilix.healthchecker.ui.fragments.buddy.ConclusionFragment;
import com.fenvilix.healthchecker.ui.fragments.buddy.DetectionFragment;
import com.fenvilix.healthchecker.ui.fragments.buddy.QRCodeFragment;
import com.fenvilix.healthchecker.ui.fragments.buddy.QRReaderFragment;
import com.fenvilix.healthchecker.ui.fragments.buddy.WhiteScreenFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.ButtonTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.FingerPaintFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.FiducialMirrorTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.ScreenTestResultFragment;
import com.fenvilix.healthchecker.ui.plays.Events.LaunchComplete;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.remote.RemoteControlPlugin;
import com.fenvilix.healthchecker.ui.plays.remote.enums.Type;
import com.fenvilix.healthchecker.utils.FileUtils;

public class TestLauncher {
    /**
     * Uses LaunchComplete as the event fired when the test play finishes.
     */
    public static void launchTest(Context context, TestType type) throws NotAvailableException {
        launchTest(context, type, LaunchComplete.class);
    }

    /**
     * A disabled or unhandled test type produces an empty play, and then no activity is started.
     */
    public static void launchTest(Context context, TestType type, Class<? extends ICompleteEvent> complete) throws NotAvailableException {
        Play play;

        play = getTestPlay(context, type, complete);

        if (play.hasParts()) {
            PlayerActivity.run(context, play);
        }
    }

    /**
     * For ALL the play comes from the hub scene registered under "ALLTESTS", and this path does
     * not go through getTest's activation check. The wrapper adds the diagnostics background and
     * the complete event, whatever that event is.
     */
    public static Play getTestPlay(Context context, TestType type, Class<? extends ICompleteEvent> complete) throws NotAvailableException {
        Play play;
        if (type == TestType.ALL) {
            play = Hub.getInstance(context).getScene(DeviceHealthFeature.ID, "ALLTESTS");
        } else {
            play = getTest(context, type);
        }

        return new PlayBuilder()
                .play(play)
                .backgroundColor(R.color.diagnostics_action_background)
                .addEvent(complete)
                .build();
    }

    /**
     * Two builders are used: builder carries play-level settings (title, params, extensions) and
     * partsBuilder collects the ordered fragment parts. They are joined at the end. Any type not
     * listed, including ALL, and a disabled mirror or buddy test, all yield a play with no parts.
     */
    public static Play getTest(Context context, TestType type) throws NotAvailableException {
        // Throws NotAvailableException before any settings are read when the tag code is empty or
        // the DeviceHealth feature state is missing.
        isConfigured(context);

        PlayBuilder builder = new PlayBuilder();
        PartListBuilder partsBuilder = new PartListBuilder();
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        switch (type) {

            case DEVICE_TOUCH: {
                partsBuilder
                        .add(PartBuilder.Builder()
                                .name("PAINT_TEST")
                                .fragment(FingerPaintFragment.class, DeviceHealthFeature.ID + "/" + type)
                                .orientation(Orientation.Portrait)
                                .build());
                break;
            }
            case DEVICE_BATTERY_CONDITION: {
                partsBuilder
                        .add(PartBuilder.Builder()
                                .name("BATTERY_CONDITION_TEST")
                                .fragment(BatteryConditionFragment.class, DeviceHealthFeature.ID + "/" + type)
                                .orientation(Orientation.Portrait)
                                .build());
                break;
            }

            case DEVICE_MIRROR: {
                if (settings.isMirrorTestEnabled()) {
                    // Test files are removed before the parts are built, so the new mirror run
                    // starts without files left from an earlier run.
                    FileUtils.deleteTestFiles(context);

                    // The mirror capture is followed by its result screen in the same play. Both
                    // parts set padActionBar(false).
                    partsBuilder
                            .add(PartBuilder.Builder()
                                    .name("MIRROR_TEST")
                                    .fragment(FiducialMirrorTestFragment.class, DeviceHealthFeature.ID + "/" + type)
                                    .title(context.getString(R.string.health_checker__assess_screen_condition))
                                    .actionBarBack(true)
                                    .padActionBar(false)
                                    .orientation(Orientation.Portrait)
                                    .build())
                            .add(PartBuilder.Builder()
                                    .name("SCREEN_RESULT")
                                    .fragment(ScreenTestResultFragment.class, DeviceHealthFeature.ID + "/SCREEN_RESULT")
                                    .title(context.getString(R.string.health_checker__screen_damage_title))
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(true)
                                    .padActionBar(false)
                                    .build());
                }
                break;
            }
            case DEVICE_BUDDY_BUDDY: {
                if (settings.isBuddyEnabled()) {
                    // As with the mirror test, files from an earlier run are removed first.
                    FileUtils.deleteTestFiles(context);
                    // PARAM_MODE Buddy with RemoteControlPlugin puts this device on the examining
                    // side, paired with the DEVICE_BUDDY_TARGET play on the other device.
                    builder.title(context.getString(R.string.health_checker__buddy_companion_title))
                            .addParam("PARAM_MODE", Type.Buddy)
                            .addExtension(RemoteControlPlugin.class);
                    // Order is QR reader, detection, result, conclusion. "DETECTION_SCREEN" and
                    // "CONCLUSION_SCREEN" are the same part names the target play uses, although
                    // the fragments behind DETECTION_SCREEN differ.
                    partsBuilder
                            .add(PartBuilder.Builder()
                                    .name("BUDDY_BUDDY")
                                    .fragment(QRReaderFragment.class, DeviceHealthFeature.ID + "/" + type + "/QRReader")
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(true)
                                    .build())
                            .add(PartBuilder.Builder()
                                    .name("DETECTION_SCREEN")
                                    .fragment(DetectionFragment.class, DeviceHealthFeature.ID + "/" + type + "/DetectionScreen")
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(true)
                                    .padActionBar(false)
                                    .build())
                            .add(PartBuilder.Builder()
                                    .name("RESULT_SCREEN")
                                    .fragment(BuddyResultFragment.class, DeviceHealthFeature.ID + "/" + type + "/ResultScreen")
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(true)
                                    .build())
                            .add(PartBuilder.Builder()
                                    .name("CONCLUSION_SCREEN")
                                    .fragment(ConclusionFragment.class, DeviceHealthFeature.ID + "/" + type + "/Conclusion")
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(true)
                                    .build());
                }
                break;
            }
            case DEVICE_BUDDY_TARGET: {
                if (settings.isBuddyEnabled()) {
                    // The target side passes the settings' tag code as REMOTE_SESSION_KEY
                    // alongside PARAM_MODE Target. Unlike the buddy side, it deletes no test
                    // files.
                    builder.title(context.getString(R.string.health_checker__buddy_target_title))
                            .addParam("REMOTE_SESSION_KEY", settings.getTagCode())
                            .addParam("PARAM_MODE", Type.Target)
                            .addExtension(RemoteControlPlugin.class);

                    // Order is QR code, white screen, conclusion. The target has no result screen
                    // of its own.
                    partsBuilder
                            .add(PartBuilder.Builder()
                                    .name("BUDDY_TARGET")
                                    .fragment(QRCodeFragment.class, DeviceHealthFeature.ID + "/" + type + "/QRCode")
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(true)
                                    .build())
                            .add(PartBuilder.Builder()
                                    .name("DETECTION_SCREEN")
                                    .fragment(WhiteScreenFragment.class, DeviceHealthFeature.ID + "/" + type + "/WhiteScreen")
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(true)
                                    .padActionBar(false)
                                    .build())
                            .add(PartBuilder.Builder()
                                    .name("CONCLUSION_SCREEN")
                                    .fragment(ConclusionFragment.class, DeviceHealthFeature.ID + "/" + type + "/Conclusion")
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(true)
                                    .build());
                }
                break;
            }

            // The four button tests share ButtonTestFragment. The BUTTON_TEST param string
            // ("HOMEBUTTON", "POWERBUTTON", "VOLUMEUPBUTTON", "VOLUMEDOWNBUTTON") tells the
            // fragment which button to test, and the part name and title differ per button.
            case DEVICE_BUTTON_HOME: {
                partsBuilder
                        .add(PartBuilder.Builder()
                                .name("HOME_BUTTON_TEST")
                                .fragment(ButtonTestFragment.class, DeviceHealthFeature.ID + "/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__powerhome_button_test2))
                                .actionBarBack(true)
                                .param(ButtonTestFragment.BUTTON_TEST, "HOMEBUTTON")
                                .build());
                break;
            }
            case DEVICE_BUTTON_POWER: {
                partsBuilder
                        .add(PartBuilder.Builder()
                                .name("POWER_BUTTON_TEST")
                                .fragment(ButtonTestFragment.class, DeviceHealthFeature.ID + "/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__powerhome_button_test))
                                .actionBarBack(true)
                                .param(ButtonTestFragment.BUTTON_TEST, "POWERBUTTON")
                                .build());
                break;
            }
            case DEVICE_BUTTON_VOLUME_UP: {
                partsBuilder
                        .add(PartBuilder.Builder()
                                .name("VOLUME_UP_TEST")
                                .fragment(ButtonTestFragment.class, DeviceHealthFeature.ID + "/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__button_volume_up_title))
                                .actionBarBack(true)
                                .param(ButtonTestFragment.BUTTON_TEST, "VOLUMEUPBUTTON")
                                .build());
                break;
            }
            case DEVICE_BUTTON_VOLUME_DOWN: {
                partsBuilder
                        .add(PartBuilder.Builder()
                                .name("VOLUME_DOWN_TEST")
                                .fragment(ButtonTestFragment.class, DeviceHealthFeature.ID + "/" + type)
                                .title(context.getString(R.string.health_checker__button_volume_down_title))
                                .actionBarBack(true)
                                .param(ButtonTestFragment.BUTTON_TEST, "VOLUMEDOWNBUTTON")
                                .orientation(Orientation.Portrait)
                                .build());
                break;
            }
            default:
                break;
        }

        // Even when no case added a part, the empty list is added, so callers can rely on
        // hasParts() returning false rather than on a null play.
        builder.addParts(partsBuilder.build());

        return builder.build();
    }

    /**
     * Despite its name, this returns nothing and throws instead. It throws NotAvailableException
     * when the hub settings' tag code is null or empty, or when the DeviceHealth feature state is
     * absent. Callers treat a normal return as permission to build plays.
     */
    public static void isConfigured(Context context) throws NotAvailableException {
        if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode()) || !Hub.getSettings(context).hasFeatureState(ConfigFeature.DeviceHealth)) {
            throw new NotAvailableException("Please activate");
        }
    }
}
