package com.fenvilix.features.engagement.ui.plays;

import android.content.Context;
import android.text.Html;

import com.fenvilix.R;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.ui.cards.BannerCardView;
import com.fenvilix.features.engagement.ui.cards.CardView;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.ICard;
import com.fenvilix.framework.player.interfaces.IPlay;

/**
 * A play of one engagement message on its own screen: the marketing page for a marketing message,
 * the text otherwise. Built without a message, it shows the newest stored one.
 */
public class FullScreenMessage implements IPlay {
    private final Message message;

    public FullScreenMessage() {
        this(null);
    }

    public FullScreenMessage(Message message) {
        this.message = message;
    }

    @Override
    public Play getPlay(Context context) {
        Message shown = message != null ? message : new MessageDao(context).getLatestMessage();
        PlayBuilder play = PlayBuilder.Builder();
        if (shown != null) {
            String title = Html.fromHtml(shown.title).toString();
            play.title(title)
                .addPart(PartBuilder.Builder().view(new MessageCard(shown))
                    .title(title)
                    .actionBarClose(true)
                    .transition(PagerTransition.None)
                    .build());
        }
        return play.build();
    }

    /**
     * The message card, without the launch button that would open this screen again.
     */
    static class MessageCard implements ICard {
        private final Message message;

        MessageCard(Message message) {
            this.message = message;
        }

        @Override
        public ICardView getCard(Context context) {
            if (Message.MESSAGE_TYPE_MARKETING.equalsIgnoreCase(message.type)) {
                return new BannerCardView().getCard(context, R.layout.eng_banner_message, message);
            }
            return new CardView().getCard(context, R.layout.eng_full_screen_message, message);
        }
    }
}
