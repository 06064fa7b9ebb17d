/*
 * Builds the player script for the cloud sign-in step. When the configured transfer type is
 * GoogleDrive, it returns a single-part play that shows GoogleAuthFragment with a close button and
 * no page transition. For any other type it returns null, so no sign-in play is offered.
 */
package com.fenvilix.core.datatransfer.ui.cloud.auth;

import android.content.Context;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.CloudTransferFeature;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.core.datatransfer.lib.utils.TransferUtils;
import com.fenvilix.core.datatransfer.ui.cloud.auth.fragments.GoogleAuthFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;

public class Authenticate implements IPlay {

    public static final String NAME = "AUTHENTICATE";

    @Override
    public Play getPlay(Context context) {
        TransferUtils transferUtils = new TransferUtils();
        // The GoogleDrive test uses the provider setting read through TransferUtils; Aws gives
        // null, and callers must handle that.
        return (transferUtils.getTransferType(context).equals(TransferType.GoogleDrive)) ? PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(GoogleAuthFragment.class, CloudTransferFeature.ID + "/Authenticate")
                        .title(context.getString(R.string.ctx__cloud_authentication))
                        .actionBarClose(true)
                        .name(NAME)
                        .transition(PagerTransition.None)
                        .build())
                .build() : null;
    }

    /**
     * Convenience entry point that builds a fresh instance for each call.
     */
    public static Play get(Context context) {
        return new Authenticate().getPlay(context);
    }
}
