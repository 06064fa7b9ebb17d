/*
 * Defines the restore flow as six portrait parts listed in order: a QR reader screen, a connecting
 * wait screen, a selection screen, a scanning wait screen, a progress screen and a completion
 * screen. The wait and progress parts receive task classes under a TASKS parameter. The two wait
 * parts also receive a TITLE string. Every part enables the action bar close button, and the play
 * as a whole uses the transfer card title and a close icon.
 */
package com.fenvilix.core.datatransfer.ui.p2p.restore;

import android.content.Context;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.DataTransferFeature;
import com.fenvilix.core.datatransfer.lib.content.tasks.CalcMD5Task;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore.P2pRestoreConnectTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore.P2pRestoreTask;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.tasks.restore.P2pScanCompleteTask;
import com.fenvilix.core.datatransfer.ui.p2p.restore.fragments.QRReaderFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferCompleteFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferProgressFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferSelectionFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferWaitFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

public class Restore implements IPlay {
    @Override
    public Play getPlay(Context context) {
        // Parts are listed in flow order, from the QR reader to completion.
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(QRReaderFragment.class, DataTransferFeature.ID + "/restore/QRReaderScreen")
                        .name(QRReaderFragment.class.getSimpleName())
                        .title("")
                        .actionBarBack(true)
                        .padActionBar(false)
                        .orientation(Orientation.Portrait)
                        .actionBarClose(true)
                        .build())
                .addPart(PartBuilder.Builder()
                        .fragment(TransferWaitFragment.class, DataTransferFeature.ID + "/restore/ConnectingScreen")
                        .param("TITLE", context.getString(R.string.ctx__connecting))
                        .param("TASKS", new Object[]{CalcMD5Task.class, P2pRestoreConnectTask.class})
                        .orientation(Orientation.Portrait)
                        .actionBarClose(true)
                        .build())
                .addPart(PartBuilder.Builder()
                        .fragment(TransferSelectionFragment.class, DataTransferFeature.ID + "/restore/SelectionScreen")
                        .orientation(Orientation.Portrait)
                        .actionBarClose(true)
                        .build())
                .addPart(PartBuilder.Builder()
                        .fragment(TransferWaitFragment.class, DataTransferFeature.ID + "/restore/ScanningDeviceScreen")
                        .param("TITLE", context.getString(R.string.ctx__scanning_new_device))
                        .param("TASKS", new Object[]{P2pScanCompleteTask.class})
                        .orientation(Orientation.Portrait)
                        .actionBarClose(true)
                        .build())
                .addPart(PartBuilder.Builder()
                        .fragment(TransferProgressFragment.class, DataTransferFeature.ID + "/restore/ProgressScreen")
                        .param("TASKS", new Object[]{P2pRestoreTask.class})
                        .orientation(Orientation.Portrait)
                        .actionBarClose(true)
                        .build())
                .addPart(PartBuilder.Builder()
                        .fragment(TransferCompleteFragment.class, DataTransferFeature.ID + "/restore/CompleteScreen")
                        .orientation(Orientation.Portrait)
                        .actionBarClose(true)
                        .build())
                .title(context.getString(R.string.ctx__dtx_card_title))
                .closeIcon(GoogleMaterial.Icon.gmd_close)
                .build();
    }

    /**
     * Builds a new Restore per call; the play is rebuilt each time from the context's strings.
     */
    public static Play get(final Context context) {
        return new Restore().getPlay(context);
    }
}
