/*
 * Lists contact records in the cloud viewer as plain title cards sorted by title. getData loads
 * the starting rows through ViewDao for the contact type, the current view type and tagCode. init
 * also registers a CloudDataDao listener that appends newly reported contact rows to the inherited
 * dataSet. getItemCard builds the card template, whose init callbacks fill the title from the
 * ViewData stored under the card's "data" param.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDataDao;
import com.fenvilix.core.datatransfer.lib.database.dao.ViewDao;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.List;

public class ContactCardProvider extends ViewerBaseProvider {
    @Override
    ContentType getContentType() {
        return ContentType.Contacts;
    }

    @Override
    public void init(IPlayer sender, RecyclerView.Adapter adapter) {
        super.init(sender, adapter);

        // The subscription comes after super.init because it reads the inherited context. The
        // chain calls unSubscribe with the event interface class before subscribe with the new
        // listener.
        CloudDataDao.getInstance(context)
                .unSubscribe(CloudDataDao.ICloudDataUpdateEvent.class)
                .subscribe(new CloudDataDao.ICloudDataUpdateEvent() {
                               @Override
                               public void onEvent(Context context, ViewData data) {
                                   // The event carries rows of every content type, so only rows
                                   // whose type is Contacts are appended; all others are dropped.
                                   if (data.type == getContentType()) {
                                       dataSet.add(data);
                                   }
                               }
                           });
    }

    @Override
    List<ViewData> getData() {
        return new ViewDao(context).getView(getContentType(), getViewType(), tagCode, ViewDao.OrderBy.Title);
    }

    @Override
    Card getItemCard(Context context) {
        return new Card(context, R.layout.card_cloud_view_item_contact)
                .aspect(ICardView.Aspect.None)
                .theme(Theme.THEME_NONE)
                .inset(2, 2, 2, 2)
                .addInit(getCommonCardInit())
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // The row bound to this card is read from the "data" param, so that param
                        // must be set before the callbacks run.
                        ViewData data = (ViewData)card.getParam("data");

                        TextView title = (TextView) view.findViewById(R.id.card_title);

                        // The null check lets the template work with a layout that has no
                        // card_title view.
                        if (title != null)
                            title.setText(data.title);
                    }
                });
    }
}
