/*
 * Builds the single-row header card shown at the top of a cloud view, with the content type's
 * friendly name and a matching icon. Tag code and content type are stored as card params, and the
 * init callback reads the type back and fills the view through initView. A HeaderStatusTask is
 * attached only when the tag code equals the one held by SettingsAdapter, so only that device's
 * header gets the status task.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.cards;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.tasks.HeaderStatusTask;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.utils.DimensionUtils;

public class ViewHeaderCard {
    public ViewHeaderCard() {}

    public Card getCard(final Context context, ContentType contentType, final String tagCode) {

        // Top and bottom insets are 10 converted to pixels by DimensionUtils, while the sides keep
        // 2.
        Card _card = new Card<>(context, R.layout.card_cloud_view_status)
                .aspect(ICardView.Aspect.None)
                .theme(Theme.THEME_NONE)
                .inset(2, DimensionUtils.toPx(context, 10), 2, DimensionUtils.toPx(context, 10))
                .singleRow(true)
                .param("TAG_CODE", tagCode)
                .param("CONTENT_TYPE", contentType)
                .addInit(new ICallback() {
                    @Override
                    public void callback(final View view, final Card card) {

                        // The type is read from the card param rather than the getCard argument,
                        // so init uses what is stored on the card.
                        ContentType _contentType = (ContentType) card.getParam("CONTENT_TYPE");
                        initView(card, _contentType);
                    }
                });

        //check if we need real time status
        if (new SettingsAdapter(context).getTagCode().equals(tagCode))
            _card.task(new HeaderStatusTask(contentType), 1000);

        // The header task is attached here but startTask is not called on it in this method.
        return _card;
    }

    /**
     * Works on card.view(), so it needs the card's view to exist; it is called from the init
     * callback.
     */
    private void initView(Card card, ContentType contentType) {
        final Context _context = card.getContext();
        View _cardView = card.view();

        TextView _titleView = _cardView.findViewById(R.id.card_title);
        if (_titleView != null)
            _titleView.setText(contentType.getFriendlyName(_context));

        // Only Images, Contacts, Sms and Videos get an icon; any other type leaves 0, the check
        // below skips it, and the image view keeps its layout drawable.
        int _imageId;
        switch(contentType) {
            case Images:
                _imageId = R.drawable.cloud_image;
                break;
            case Contacts:
                _imageId = R.drawable.cloud_contact;
                break;
            case Sms:
                _imageId = R.drawable.cloud_sms;
                break;
            case Videos:
                _imageId = R.drawable.cloud_video;
                break;
            default:
                _imageId = 0;
        }

        if (_imageId > 0) {
            ImageView _imageView = _cardView.findViewById(R.id.card_image);
            if (_imageView != null)
                _imageView.setImageResource(_imageId);
        }
    }
}
