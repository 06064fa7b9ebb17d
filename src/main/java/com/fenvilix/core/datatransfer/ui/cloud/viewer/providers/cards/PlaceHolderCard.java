/*
 * Builds a single-row card that shows one caption, such as an empty-state message; the caption is
 * captured when getCard is called and written into the card_title text view by the init callback.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.cards;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * Displays viewer place holder
 */
public class PlaceHolderCard {
    public PlaceHolderCard() {}

    public Card getCard(final Context context, final String caption) {
        return new Card<>(context, R.layout.card_cloud_view_item_empty)
                .aspect(ICardView.Aspect.None)
                .theme(Theme.THEME_NONE)
                .inset(2, 2, 2, 2)
                .singleRow(true)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // If the layout has no card_title view, the card still builds and simply
                        // shows no caption.
                        TextView _textView = view.findViewById(R.id.card_title);
                        if (_textView != null)
                            _textView.setText(caption);
                    }
                });
    }
}
