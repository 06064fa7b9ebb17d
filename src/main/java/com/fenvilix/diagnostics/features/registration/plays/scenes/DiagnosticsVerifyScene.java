/*
 * Builds a one-part play that shows CustomerIdFragment with the device-service extension attached.
 * On completion it either sends the hub home or cancels the player.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.diagnostics.features.registration.fragments.CustomerIdFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class DiagnosticsVerifyScene implements IPlay {
    @Override
    public Play getPlay(Context context) {
        // Portrait only, no pager transition, no title, and backStack false so the part is not
        // kept on the back stack.
        return PlayBuilder.Builder()
                .addPart(
                        PartBuilder.Builder()
                                .fragment(CustomerIdFragment.class, "Registration/RegistrationSuccessScreen")
                                .title(null)
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.None)
                                .backStack(false)
                                .build()
                )
                .addExtension(DiagnosticsController.DeviceServiceExt.class)
                .addEvent(DiagnosticsVerifyCompleteEvent.class)
                .build();
    }

    /**
     * Returns a new scene on each call.
     */
    public static IPlay get() {
        return new DiagnosticsVerifyScene();
    }

    public static class DiagnosticsVerifyCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            // On success the hub goes home before the player's navigation is completed. On failure
            // the navigation is cancelled and the hub is not asked to go home.
            if (success) {
                Hub.getInstance(context).goHome();
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
