/*
 * Builds the gateway screen only for devices that are not yet registered. When Hub settings report
 * registration, getPlay returns null; otherwise it builds one portrait GatewayFragment part
 * carrying SkipRegController's SkipRegExt extension, with a transparent action bar and black
 * icons.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.GatewayFragment;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;

public class GatewayScene implements IPlay {

    public GatewayScene() {}

    @Override
    public Play getPlay(Context context) {
        Play play;
        // The registered flag is read on every call, so the same scene yields a play before
        // registration and none after it.
        if (Hub.getSettings(context).getRegistered()) {
            play = null;
        } else {
            play = PlayBuilder.Builder()
                    .addPart(PartBuilder.Builder().fragment(GatewayFragment.class, "Registration/GatewayScreen")
                            .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                            .extension(SkipRegController.SkipRegExt.class)
                            .padActionBar(false).build())
                    .actionBarColorRes(R.color.transparent).iconColorRes(R.color.black)
                    .build();
        }

        return play;
    }

    public static IPlay get() { return new GatewayScene(); }
}
