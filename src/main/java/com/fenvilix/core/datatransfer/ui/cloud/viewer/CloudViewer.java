/*
 * Builds the Play that describes the cloud browsing screen for one content type. getPlay shows a
 * folder grid when more than one device is recorded. Otherwise it shows a card grid for the type,
 * using the tag code from the hub settings. The type and tag code are attached as params under the
 * ViewerUtils key constants, and the card screen adds the refresh and viewer plugins.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer;

import android.content.Context;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.CloudTransferFeature;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.plugins.CloudDataRefreshPlugin;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.plugins.CloudViewerPlugin;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.ContactCardProvider;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.FolderCardProvider;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.ImageCardProvider;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.SmsCardProvider;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.VideoCardProvider;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.ViewerBaseProvider;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;

public class CloudViewer implements IPlay {
    ContentType contentType;

    public CloudViewer(ContentType contentType) {
        this.contentType = contentType;
    }

    @Override
    public Play getPlay(Context ctx) {
        DeviceDao deviceDao = new DeviceDao(ctx);

        // Only a device count above 1 switches to the folder view. Zero or one device goes
        // straight to the type's own grid.
        if (deviceDao.count() > 1) {
            return getDeviceFolderPlay(ctx);
        } else {
            String tagCode = Hub.getSettings(ctx).getTagCode();

            return getCloudViewPlay(ctx, tagCode);
        }
    }

    public Play getCloudViewPlay(Context ctx, String tagCode) {
        Play play = null;
        ViewerBaseProvider provider = null;

        PlayBuilder builder = PlayBuilder.Builder();

        // Default zoom values for grid types. Contacts and SMS lower start and startPortrait, so
        // Images call zoom(2, 4, 3) and Contacts call zoom(1, 4, 2).
        int start = 2;
        int end = 4;
        int startPortrait = 3;

        switch (contentType) {
            case Contacts:
                provider = new ContactCardProvider();
                start = 1;
                startPortrait = 2;
                break;
            case Sms:
                provider = new SmsCardProvider();
                start = 1;
                startPortrait = 2;
                break;
            case Videos:
                provider = new VideoCardProvider();
                break;
            case Images:
                provider = new ImageCardProvider();
                break;
            // Any other type leaves provider null, and the method then returns null, so callers
            // must handle a null Play.
            default:
                provider = null;
                break;
        }

        if (provider != null) {
            // retainInstance and the refresh plugin are set only on this card screen, not on the
            // folder screen.
            builder.addPart(
                    CardFragment.Builder()
                            .gridType(CardFragment.GridType.GRID)
                            .cards(provider)
                            .zoom(start, end, startPortrait)
                            .retainInstance(true)
                            .actionBarBack(true)
                            .extension(CloudDataRefreshPlugin.class)
                            .build()
            );

            play = builder
                    .screenName(CloudTransferFeature.ID + "/CloudView")
                    .actionBarColorRes(R.color.action_bar_background)
                    .addParam(ViewerUtils.CONTENT_TYPE, contentType)
                    .addParam(ViewerUtils.TAG_CODE, tagCode)
                    .addExtension(CloudViewerPlugin.class)
                    .padActionBar(false)
                    .build();
        }

        // Null for content types without a card provider.
        return play;
    }

    public Play getDeviceFolderPlay(Context ctx) {
        PlayBuilder builder = PlayBuilder.Builder();

        // The folder screen uses a fixed zoom(2, 3, 3), locks to portrait, sets a title from the
        // type's friendly name and passes no tag code.
        builder.addPart(
                CardFragment.Builder()
                        .gridType(CardFragment.GridType.GRID)
                        .cards(new FolderCardProvider())
                        .zoom(2, 3, 3)
                        .actionBarBack(true)
                        .orientation(Orientation.Portrait)
                        .build()
        );

        return builder
                .title(contentType.getFriendlyName(ctx))
                .screenName(CloudTransferFeature.ID + "/CloudDeviceView")
                .addParam(ViewerUtils.CONTENT_TYPE, contentType)
                .actionBarColorRes(R.color.action_bar_background)
                .build();
    }

    /**
     * Factory that returns the viewer as an IPlay for the given type.
     */
    public static IPlay get(ContentType contentType) {
        return new CloudViewer(contentType);
    }
}
