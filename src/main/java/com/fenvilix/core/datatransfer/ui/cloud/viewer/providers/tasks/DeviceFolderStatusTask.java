/*
 * Shows one device's cloud download state for one content type as status icons on a card view.
 * compute asks CloudDownloadQueueDao for the per-state counts of the device's tagCode and content
 * type. refresh turns that DownloadStats into the image and visibility of four ImageViews:
 * progress, error, paused and storage. Each icon is looked up by id, and any id missing from the
 * layout is skipped. While downloads are active, the animation of the syncing drawable is driven
 * from the view's message queue.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.tasks;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDownloadQueueDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDownloadQueueDao.DownloadStats;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.ICardTask;

public class DeviceFolderStatusTask implements ICardTask<DownloadStats> {

    final private ContentType contentType;
    final private Device device;

    public DeviceFolderStatusTask(final Device device, final ContentType contentType) {
        this.device = device;
        this.contentType = contentType;
    }

    @Override
    public DownloadStats compute(Context context) {
        // A new DAO is made on each call, so the counts reflect the queue at the moment compute
        // runs.
        return (new CloudDownloadQueueDao(context)).getStatus(device.tagCode, contentType);
    }

    @Override
    public void refresh(Context context, View view, DownloadStats downloadStats) {
        // A null result changes nothing, so icons set by an earlier refresh keep their state.
        if (downloadStats != null) {
            ImageView progressImage = (ImageView) view.findViewById(R.id.progress);
            if (progressImage != null) {
                // Downloading wins over queued: downloading=2 with queued=5 shows the syncing
                // icon, downloading=0 with queued=5 shows the queued icon, and both zero hides the
                // progress icon.
                if (downloadStats.downloading > 0) {
                    progressImage.setImageResource(R.drawable.cloud_syncing);
                    setDownloading(progressImage);
                    progressImage.setVisibility(View.VISIBLE);
                } else if (downloadStats.queued > 0) {
                    progressImage.setImageResource(R.drawable.cloud_queued);
                    progressImage.setVisibility(View.VISIBLE);
                } else {
                    progressImage.setVisibility(View.GONE);
                }
            }

            ImageView errorImage = (ImageView) view.findViewById(R.id.cloud_error);
            if (errorImage != null) {
                // The error icon is held back while anything is downloading: failed=1 with
                // downloading=1 hides it, and failed=1 with downloading=0 shows it.
                if (downloadStats.failed > 0 && downloadStats.downloading == 0) {
                    errorImage.setImageResource(R.drawable.cloud_error);
                    errorImage.setVisibility(View.VISIBLE);
                } else {
                    errorImage.setVisibility(View.GONE);
                }
            }

            ImageView errorPausedImage = (ImageView) view.findViewById(R.id.cloud_error_paused);
            if (errorPausedImage != null) {
                // The paused and storage icons depend only on their own counts, so they can show
                // alongside the progress and error icons.
                if (downloadStats.paused > 0) {
                    errorPausedImage.setImageResource(R.drawable.cloud_pause);
                    errorPausedImage.setVisibility(View.VISIBLE);
                } else {
                    errorPausedImage.setVisibility(View.GONE);
                }
            }

            ImageView errorStorageImage = (ImageView) view.findViewById(R.id.cloud_error_storage);
            if (errorStorageImage != null) {
                if (downloadStats.storage > 0) {
                    errorStorageImage.setImageResource(R.drawable.storage_full);
                    errorStorageImage.setVisibility(View.VISIBLE);
                } else {
                    errorStorageImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Acts only when the drawable just set is an AnimationDrawable; any other drawable stays
     * static. The run() call is posted to the view so it executes later on the UI thread rather
     * than inline.
     */
    private void setDownloading(ImageView image) {
        if (image.getDrawable() instanceof AnimationDrawable) {
            final AnimationDrawable syncAnimation = (AnimationDrawable) image.getDrawable();
            image.post(new Runnable() {
                @Override
                public void run() {
                    syncAnimation.run();
                }
            });
        }
    }
}
