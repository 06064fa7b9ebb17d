/*
 * Builds the play for the cloud transfer screen. While the intro is pending, the play holds only
 * the intro. Otherwise it holds a grid card fragment of panel cards, with a permission plugin on
 * the play and, when an account email is set, a device refresh plugin on the fragment.
 */
package com.fenvilix.core.datatransfer.ui.cloud.main;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.CloudTransferFeature;
import com.fenvilix.core.datatransfer.ui.cloud.main.panel.PanelCardProvider;
import com.fenvilix.core.datatransfer.ui.cloud.main.panel.plugins.DeviceRefreshPlugin;
import com.fenvilix.core.datatransfer.ui.cloud.main.panel.plugins.PermissionPlugin;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;

public class CloudTransfer implements IPlay {

    public static Play get(Context context) {
        CloudTransfer cloudt = new CloudTransfer();
        return cloudt.getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {

        PlayBuilder play = PlayBuilder.Builder();
        play.play(CloudIntro.get().getPlay(context));
        // If the intro added a part, it is the only part. The panel screen waits until
        // IntroComplete or AuthComplete launches the feature again, after the flag has been
        // cleared.
        if (play.hasParts())
            return play.build();

        CardFragment.Builder fragment = CardFragment.Builder();
        fragment.cards(new PanelCardProvider())
                .gridType(CardFragment.GridType.GRID)
                .zoom(1, 2, -1)
                .screenName(CloudTransferFeature.ID + "/CloudTranferScreen")
                .title(context.getString(R.string.ctx__cloud_card_title))
                .actionBarBack(true);

        // The device refresh extension is added only for a non-empty account email;
        // TextUtils.isEmpty also treats null as empty.
        if (!TextUtils.isEmpty(Hub.getSettings(context).getEmail()))
            fragment.extension(DeviceRefreshPlugin.class);

        // The permission plugin is added to the play as a whole, not to the fragment.
        play.addPart(fragment.build())
                .addExtension(PermissionPlugin.class);
        return play.build();
    }
}
