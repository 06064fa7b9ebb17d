/*
 * Defines the screen sequence of the peer-to-peer backup flow for the player framework. The four
 * screens are a QR code shown while the connect task runs, a wait for the user's selection,
 * transfer progress, and a completion screen. Each part names its fragment and a screen id under
 * the feature ID, is locked to portrait, and passes its work as a TASKS array of task classes. The
 * order in which parts are added is the order of the screens.
 */
package com.fenvilix.core.datatransfer.ui.p2p.backup;

import android.content.Context;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.DataTransferFeature;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup.P2pBackupConnectTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup.P2pBackupSelectionTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.backup.P2pBackupTask;
import com.fenvilix.core.datatransfer.ui.p2p.backup.fragments.QRCodeFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferCompleteFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferProgressFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferWaitFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class Backup implements IPlay {

    @Override
    public Play getPlay(Context context) {
        // Only the QR code screen offers a back action and the later screens offer just close; the
        // completion screen passes no TASKS.
        PlayBuilder playBuilder = PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(QRCodeFragment.class, DataTransferFeature.ID + "/backup/QRCodeScreen")
                        .actionBarBack(true)
                        .actionBarClose(true)
                        .param("TASKS", new Object[]{P2pBackupConnectTask.class})
                        .orientation(Orientation.Portrait)
                        .build()
                )
                .addPart(PartBuilder.Builder()
                        .fragment(TransferWaitFragment.class, DataTransferFeature.ID + "/backup/WaitingForSelectionScreen")
                        .param("TITLE", context.getString(R.string.ctx__dt_waiting_for_user_selection))
                        .param("TASKS", new Object[]{P2pBackupSelectionTask.class})
                        .orientation(Orientation.Portrait)
                        .actionBarClose(true)
                        .build()
                )
                .addPart(PartBuilder.Builder()
                        .fragment(TransferProgressFragment.class, DataTransferFeature.ID + "/backup/TransferProgressScreen")
                        .param("TASKS", new Object[]{P2pBackupTask.class})
                        .orientation(Orientation.Portrait)
                        .actionBarClose(true)
                        .build()
                )
                .addPart(PartBuilder.Builder()
                        .fragment(TransferCompleteFragment.class, DataTransferFeature.ID + "/backup/TransferCompleteScreen")
                        .orientation(Orientation.Portrait)
                        .actionBarClose(true)
                        .build()
                )
                .title(context.getString(R.string.ctx__dtx_card_title))
                .closeIcon(GoogleMaterial.Icon.gmd_close);

        return playBuilder.build();
    }

    /**
     * Builds a fresh Play on each call through a new Backup instance.
     */
    public static Play get(Context context) {
        return new Backup().getPlay(context);
    }
}
