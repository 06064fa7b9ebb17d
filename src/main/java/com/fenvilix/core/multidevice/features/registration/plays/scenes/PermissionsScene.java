package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.os.Build;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.permissions.PermissionsPlugin;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * The PermissionsScene checks for the necessary permissions for the application. For Android
 * (SDK v23 and higher) it requests the Location and Phone permissions. This scene will
 * display it's own Intro which requests the permissions of the user.
 */
public class PermissionsScene implements IPlay {

    /**
     * getPlay and PermissionIntroComplete both use this key. It is cleared only after a successful
     * intro.
     */
    public static final String PERMISSIONS_KEY = "PERMISSIONS";

    /** Create a PermissionsScene. */
    public PermissionsScene() {}

    @Override
    public Play getPlay(Context context) {
        Play play = null;

        Reminders reminders = new Reminders(context);

        // If we should display this play, lets create the Play.
        if(reminders.hasReminder(PERMISSIONS_KEY) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UserPermission[] permissions = UserPermission.builder()
                    .add(UserPermission.LOCATION)
                    .add(UserPermission.PHONE).build();
            // The intro is returned as soon as one permission is missing, and it asks for the
            // whole array, granted ones included. If all are granted, null is returned and the
            // reminder stays set.
            for (UserPermission permission : permissions) {
                if (!PermissionHelper.hasPermission(context, permission)) {
                    return Intro.Builder(context).screenName("Registration/Permissions")
                            .permissions(permissions).indicator(PermissionsPlugin.class)
                            .build(PermissionIntroComplete.class);
                }
            }
        }
        return play;
    }

    public static IPlay get() { return new PermissionsScene(); }

    /**
     * The complete event for the permissions intro. When the intro completes successfully, the
     * PERMISSIONS_KEY is removed and Registration is launched.
     */
    public static class PermissionIntroComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if(success) {
                Reminders reminders = new Reminders(context);
                // The reminder is cleared before Registration is launched, so re-entry does not
                // show the permission intro again.
                reminders.setReminder(PERMISSIONS_KEY, false);

                // Go to Registration plugin, in which we will also play the appropriate scene
                Hub hub = Hub.getInstance(context);
                hub.launch("Registration");
            }
            // The player stops on both outcomes. Only success launches Registration.
            player.stop();
        }
    }
}
