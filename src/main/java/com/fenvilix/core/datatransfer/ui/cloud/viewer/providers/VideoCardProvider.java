/*
 * Shows cloud video records as thumbnail cards ordered by date, built from the same ThumbnailCard
 * template that images use. getData loads the starting rows through ViewDao for the video type,
 * view type and tagCode. The CloudDataDao listener set up in init appends newly reported video
 * rows to the inherited dataSet.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDataDao;
import com.fenvilix.core.datatransfer.lib.database.dao.ViewDao;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.cards.ThumbnailCard;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.List;

public class VideoCardProvider extends ViewerBaseProvider {
    @Override
    ContentType getContentType() {
        return ContentType.Videos;
    }

    @Override
    public void init(IPlayer sender, RecyclerView.Adapter adapter) {
        super.init(sender, adapter);

        // The listener is registered after super.init so that context is available. Events for
        // other content types are ignored.
        CloudDataDao.getInstance(context)
                .unSubscribe(CloudDataDao.ICloudDataUpdateEvent.class)
                .subscribe(new CloudDataDao.ICloudDataUpdateEvent() {
                               @Override
                               public void onEvent(Context context, ViewData data) {
                                   if (data.type == getContentType()) {
                                       dataSet.add(data);
                                   }
                               }
                           });
    }

    @Override
    List<ViewData> getData() {
        // The sort order is by date, the same as for images.
        return new ViewDao(context).getView(getContentType(), getViewType(), tagCode, ViewDao.OrderBy.Date);
    }

    @Override
    Card getItemCard(Context context) {
        return new ThumbnailCard().getCard(context);
    }
}
