/*
 * Chooses a drawable and an optional tint for a cloud status icon and applies them to an
 * ImageView. The Context/CloudState constructor derives both from permission, Wi-Fi, auth, storage
 * and sync counters, or from the content type when backup is disabled. The other constructors take
 * the values directly. apply uses the view's tag to skip redundant updates and starts frame
 * animations once the view's queue runs.
 */
package com.fenvilix.core.datatransfer.ui.cloud.status;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.widget.ImageView;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.permissions.PermissionHelper;

public class StatusImage {
    private int resId;
    /**
     * -1 marks "no tint", and apply then clears any color filter.
     */
    private int tint = -1;

    public StatusImage() {
    }

    public StatusImage(int resId) {
        this.resId = resId;
    }

    public StatusImage(int resId, int tint) {
        this.resId = resId;
        this.tint = tint;
    }

    public StatusImage(Context ctx, CloudState state) {
        setProperties(ctx, state);
    }

    public int getResId() {
        return resId;
    }

    public int getTint() {
        return tint;
    }

    public void apply(ImageView statusImage, boolean useTint) {
        // The tag holds the last resource id applied. Repeating the same id returns without
        // touching the image, tint or animation, so changing only the tint for the same id has no
        // effect.
        if (statusImage.getTag() == null || (!(statusImage.getTag() instanceof Integer) || !statusImage.getTag().equals(getResId()))) {
            statusImage.setImageResource(getResId());
            statusImage.setTag(getResId());

            if (useTint && getTint() != -1) {
                statusImage.setColorFilter(getTint());
            } else {
                statusImage.clearColorFilter();
            }

            final Drawable dr = statusImage.getDrawable();
            if (dr instanceof AnimationDrawable) {
                final AnimationDrawable drawable = (AnimationDrawable) dr;
                // Starting is posted to the view's queue instead of run at once, so the animation
                // begins after the current layout pass.
                statusImage.post(new Runnable() {
                    @Override
                    public void run() {
                        drawable.run();
                    }
                });
            }
        }
    }

    private void setProperties(Context ctx, CloudState state) {
        CtxSettingsAdapter settings = new CtxSettingsAdapter(ctx);

        // Cloud State
        if (state.enabled) {

            // A missing permission wins over every other condition and shows the error icon
            // untinted.
            if (!PermissionHelper.hasPermission(ctx, state.type.getPermission())) {
                resId = R.drawable.cloud_error;
                tint = -1;
            } else if (!PermissionHelper.isWifiAvailable(ctx)
                    || CloudAuth.needsAuthCode(ctx)
                    || settings.isCloudStorageFull()) {
                resId = R.drawable.cloud_pause;
                tint = -1;
            } else if (state.lastSync != null
                    && state.queued == 0
                    && state.failed == 0) {
                resId = R.drawable.cloud_synced;
                // Only the synced and syncing icons take the theme color. The error and pause
                // icons stay untinted.
                tint = ResourcesCompat.getColor(ctx.getResources(), R.color.default_theme_color, ctx.getTheme());
            } else {
                resId = R.drawable.cloud_syncing;
                tint = ResourcesCompat.getColor(ctx.getResources(), R.color.default_theme_color, ctx.getTheme());
            }
        } else {
            // With backup disabled the icon shows the content type instead of a status. Images and
            // any unlisted type fall through to the image icon.
            tint = -1;
            switch (state.type) {
                case Contacts:
                    resId = R.drawable.cloud_contact;
                    break;
                case Videos:
                    resId = R.drawable.cloud_video;
                    break;
                case Sms:
                    resId = R.drawable.cloud_sms;
                    break;
                default:
                    resId = R.drawable.cloud_image;
                    break;
            }
        }
    }
}
