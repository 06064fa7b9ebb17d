/*
 * Decides whether an intro play is needed before data transfer. On first run it builds an intro
 * card plus a camera permission request. Later it returns null when the permission check passes,
 * and otherwise it returns a play holding only the permission request. When the play ends,
 * IntroComplete clears the first-run flag and launches the feature, but only if the play finished
 * and the permission check then passes.
 */
package com.fenvilix.core.datatransfer.ui.p2p.main;

import android.content.Context;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.DataTransferFeature;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.intro.IntroCard;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

public class DataTransferIntro implements IPlay {
    /**
     * Shared by getPlay and IntroComplete, so both run the permission check with the same CAMERA
     * and SMS set.
     */
    static UserPermission[] requiredExclusions = UserPermission.builder()
            .add(UserPermission.CAMERA)
            .add(UserPermission.SMS)
            .build();

    @Override
    public Play getPlay(final Context context) {
        final Intro intro = Intro.Builder(context);
        final CtxSettingsAdapter settings = new CtxSettingsAdapter(context);

        if (settings.isDataTransferIntro()) {
            intro.add(IntroCard.Builder(context)
                    .title(context.getString(R.string.ctx__dt_intro1_header))
                    .icon(FontAwesome.Icon.faw_rocket)
                    .body(context.getString(R.string.ctx__dt_intro1_body))
                    .build());
        }
        else {
            // Returning null here means no play at all, so the caller gets nothing to show.
            if (PermissionHelper.hasRequiredPermissions(context, DataTransferFeature.ID, requiredExclusions)) {
                return null;
            }
        }


        // Only CAMERA is requested, even though the check above also passes SMS.
        final UserPermission[] required = UserPermission.builder()
                .add(UserPermission.CAMERA)
                .build();

        // When no card was added, this play carries only the screen name and the permission
        // request.
        return intro.screenName(DataTransferFeature.ID + "/Intro")
                .permissions(PermissionHelper.getRequestPermissions(context, DataTransferFeature.ID, required))
                .build(IntroComplete.class);
    }

    public static IPlay get() {
        return new DataTransferIntro();
    }

    public static class IntroComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean finished) {
            // An unfinished play or a failed check leaves the intro flag set, so the next getPlay
            // shows the card again.
            if (finished && PermissionHelper.hasRequiredPermissions(context, DataTransferFeature.ID, requiredExclusions)) {
                final CtxSettingsAdapter settings = new CtxSettingsAdapter(context);
                settings.setDataTransferIntro(false);
                Hub.getInstance(context).launch(DataTransferFeature.ID);
            }

            // The player is stopped in every case, after the feature launch when that happened.
            player.stop();
        }
    }
}
