/*
 * Lists SMS conversations in the cloud viewer as grouped cards, each showing a group title, an
 * envelope icon and a message count. getData asks ViewDao for group statistics, not for single
 * rows, so each ViewData is a whole group. The CloudDataDao listener set up in init turns each
 * incoming SMS row into its group's stats before adding it. The card template's callbacks read the
 * bound ViewData from the "data" param.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import java.util.List;
import java.util.Locale;

public class SmsCardProvider extends ViewerBaseProvider {
    @Override
    ContentType getContentType() {
        return ContentType.Sms;
    }

    @Override
    public void init(IPlayer sender, RecyclerView.Adapter adapter) {
        super.init(sender, adapter);

        // The listener is registered after super.init because it needs the inherited context,
        // tagCode and dataSet.
        CloudDataDao.getInstance(context)
                .unSubscribe(CloudDataDao.ICloudDataUpdateEvent.class)
                .subscribe(new CloudDataDao.ICloudDataUpdateEvent() {
                               @Override
                               public void onEvent(Context context, ViewData data) {
                                   if (data.type == getContentType()) {
                                       // The incoming row is replaced by the stats of the group
                                       // named by its title. If a row arrives for a group that is
                                       // already listed, another entry for that group is appended.
                                       data = new ViewDao(context).getGroupStats(getContentType(), getViewType(), tagCode, data.title);

                                       // A null result means no group stats came back for that
                                       // title, and nothing is added.
                                       if(data != null)
                                        dataSet.add(data);
                                   }
                               }
                           });
    }

    @Override
    List<ViewData> getData() {
        // Called without a title, getGroupStats returns one ViewData for each group, not one for
        // each message.
        return new ViewDao(context).getGroupStats(getContentType(), getViewType(), tagCode);
    }

    @Override
    Card getItemCard(Context context) {
        return new Card(context, R.layout.card_cloud_view_item_sms)
                .aspect(ICardView.Aspect.None)
                .theme(Theme.THEME_NONE)
                .inset(2, 2, 2, 2)
                .addInit(getCommonCardInit())
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        ViewData data = (ViewData)card.getParam("data");

                        TextView title = (TextView) view.findViewById(R.id.card_title);

                        if (title != null)
                            title.setText(data.title);

                        // The envelope icon is drawn at 20dp in charcoal grey when the layout has
                        // an image view.
                        ImageView icon = (ImageView) view.findViewById(R.id.image);

                        if(icon != null)
                            icon.setImageDrawable(new IconicsDrawable(view.getContext(), FontAwesome.Icon.faw_envelope).sizeDp(20).colorRes(R.color.charcoal_grey));

                        TextView count = (TextView) view.findViewById(R.id.count);

                        if (count != null)
                            count.setText(String.format(Locale.getDefault(), "%d", data.size));
                    }
                });
    }
}
