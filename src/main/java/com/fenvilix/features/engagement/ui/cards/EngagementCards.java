/*
 * Rebuilds the list of engagement dashboard cards from stored messages. Expired messages are
 * purged and their notifications removed along the way. Each remaining message is mapped by its
 * type either to a web banner card or to a text card.
 */
package com.fenvilix.features.engagement.ui.cards;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.List;

/**
 * Engagement Cards: Populates the dashboard with the Engagement cards.
 */
public class EngagementCards {

    /**
     * Builds the dashboard cards for the stored messages, deleting expired ones.
     */
    public List<ICardView> getCards(final Context context) {
        final MessageDao messageDao = new MessageDao(context);
        List<Message> messages = messageDao.getMessages(0);

        // When the DAO returns null, no cards are built and null is returned.
        if (messages == null) {
            return null;
        }

        CardBuilder cardBuilder = new CardBuilder();

        for (Message message : messages) {
            // Messages with a null type get no card but are not deleted.
            if (message.type != null) {
                // Expiry is checked against the current time in milliseconds each time the cards
                // are built. An expired message is removed from storage and from the notification
                // tray.
                if ((message.expiry != null) && (message.expiry.getTime() < System.currentTimeMillis())) {
                    messageDao.delete(message.id);
                    Notification.removeNotification(context, (int) message.id);
                } else {
                    cardBuilder.add(buildCard(context, message));
                }
            }
        }

        return cardBuilder.build();
    }

    /**
     * Builds the card view matching the message type.
     */
    private ICardView buildCard(Context context, Message message) {
        // The type is upper-cased, so "markt" also gets a banner card. DIAGNOSTIC, LEASE and any
        // unknown type all get the text card.
        switch (message.type.toUpperCase()) {
            case Message.MESSAGE_TYPE_MARKETING:
                return new BannerCardView().getCard(context, R.layout.eng_banner_message, message);

            case Message.MESSAGE_TYPE_DIAGNOSTICS:
            case Message.MESSAGE_TYPE_LEASE:
            default:
                return new CardView().getCard(context, R.layout.eng_card_message, message);
        }
    }
}
