package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.StaffMemberDetailsFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;

/**
 * Staff sign-in: the staff member enters their ID and the invoice number.
 */
public class StaffLoginScene implements IPlay {

    public StaffLoginScene() {}

    @Override
    public Play getPlay(Context context) {
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder().fragment(StaffMemberDetailsFragment.class, "Registration/StaffLoginScreen")
                        .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                        .actionBarBack(true).build())
                .build();
    }

    public static IPlay get() { return new StaffLoginScene(); }
}
