/*
 * Builds and renders a status card for one content type. compute reads the saved cloud state and,
 * only when the type's permission is granted, counts local items. It packs both into a StatusDTO.
 * refresh then uses that DTO to fill the card's image, status text and progress bar, and skips any
 * of these widgets the view does not contain. The text uses the same permission, Wi-Fi, auth and
 * storage-full checks as StatusImage, so the icon and the copy agree.
 */
package com.fenvilix.core.datatransfer.ui.cloud.main.panel.tasks;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.ui.cloud.status.StatusDTO;
import com.fenvilix.core.datatransfer.ui.cloud.status.StatusImage;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.permissions.PermissionHelper;

public class ContentTask implements ICardTask<StatusDTO> {
    private final ContentType contentType;

    public ContentTask(ContentType contentType) {
        this.contentType = contentType;
    }

    @Override
    public StatusDTO compute(Context ctx) {
        // Stays 0 when permission is missing or the content returns no cursor, so the progress bar
        // then shows full once a sync exists.
        int count = 0;

        CloudState state = new CloudStateDao(ctx).getState(contentType);

        // Without the permission the content is not queried at all.
        if (PermissionHelper.hasPermission(ctx, contentType.getPermission())) {
            IContent content = Ioc.getInstance()
                    .get(ContentCollection.class)
                    .getContents()
                    .get(contentType);

            Cursor cursor = content.open();
            if (cursor != null) {
                count = content.getStats(cursor).getCount();
                // The cursor is closed right after the stats are read, because nothing else here
                // holds it.
                cursor.close();
            }
        }

        // A type with no saved row gets a default state, so refresh can dereference getState()
        // without null checks.
        if (state == null) {
            state = new CloudState(contentType);
        }

        return new StatusDTO(state, count);
    }

    @Override
    public void refresh(Context ctx, View v, StatusDTO dto) {
        CtxSettingsAdapter settings = new CtxSettingsAdapter(ctx);

        // Add Image
        ImageView statusImage = (ImageView) v.findViewById(R.id.card_image);
        if (statusImage != null) {
            StatusImage img = new StatusImage(ctx, dto.getState());
            img.apply(statusImage, true);
        }

        // Add status copy;
        TextView statusText = (TextView) v.findViewById(R.id.contentStatusText);
        if (statusText != null) {
            // Checks run in priority order: disabled, then missing permission, then paused (no
            // Wi-Fi, auth needed or storage full), then synced or in progress.
            if (!dto.getState().enabled) {
                statusText.setText(R.string.ctx__view_backup);
            } else if (!PermissionHelper.hasPermission(ctx, contentType.getPermission())) {
                statusText.setText(R.string.common__permission_required);
            } else {
                if (!PermissionHelper.isWifiAvailable(ctx)
                        || CloudAuth.needsAuthCode(ctx)
                        || settings.isCloudStorageFull()) {
                    statusText.setText(R.string.ctx__paused);
                } else {
                    // "All backed up" needs at least one finished sync and nothing queued or
                    // failed. Any other case counts as in progress.
                    if (dto.getState().lastSync != null
                            && dto.getState().queued == 0
                            && dto.getState().failed == 0) {
                        statusText.setText(R.string.ctx__all_backed_up);
                    } else {
                        statusText.setText(R.string.ctx__backup_in_progress);
                    }
                }
            }
        }

        // Add Status bar
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        if (progressBar != null) {
            progressBar.setMax(100);

            int progress = 0;
            // Without a last sync the bar stays at 0 whatever the counts are.
            if (dto.getState().lastSync != null) {
                progress = 100;

                int count = dto.getCount();

                // A zero count would divide by zero, so a synced type with no local items shows
                // 100.
                if (count != 0) {
                    // Float math avoids integer division truncating to 0. Example: count 200,
                    // queued 30, failed 10 gives 160 / 200 * 100 = 80.
                    progress = (int) ((float) (count - (dto.getState().queued + dto.getState().failed)) / count * 100f);
                }
            }

            progressBar.setProgress(progress);
        }
    }
}
