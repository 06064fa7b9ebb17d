/*
 * Picks the first screen of the data transfer feature. If the intro play yields any parts, that
 * play is returned alone. Otherwise a single portrait device-selector screen is built, with back
 * and close actions and the transfer card title.
 */
package com.fenvilix.core.datatransfer.ui.p2p.main;

import android.content.Context;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.DataTransferFeature;
import com.fenvilix.core.datatransfer.ui.p2p.main.fragments.DeviceSelectorFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class DeviceSelector implements IPlay {
    @Override
    public Play getPlay(Context context) {
        final PlayBuilder play = PlayBuilder.Builder();
        // Wrapping the intro in a builder lets hasParts tell whether any intro is pending.
        play.play(DataTransferIntro.get().getPlay(context));

        if (play.hasParts()) {
            return play.build();
        }
        else {
            return PlayBuilder.Builder()
                    .addPart(PartBuilder.Builder()
                            .fragment(DeviceSelectorFragment.class, DataTransferFeature.ID + "/DeviceSelectorScreen")
                            .name("DEVICE_SELECTOR")
                            .orientation(Orientation.Portrait)
                            .actionBarBack(true)
                            .actionBarClose(true)
                            .build())
                    .title(context.getString(R.string.ctx__dtx_card_title))
                    .closeIcon(GoogleMaterial.Icon.gmd_close)
                    .build();
        }
    }

    /**
     * Builds a fresh instance per call; the class holds no state.
     */
    public static Play get(Context context) {
        return new DeviceSelector().getPlay(context);
    }
}
