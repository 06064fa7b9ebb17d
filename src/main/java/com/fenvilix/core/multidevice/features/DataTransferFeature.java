/*
 * Supplies the data transfer feature's card lists, overriding the base feature's. The home list
 * holds one card. The summary list holds a register card, an upsell card and the transfer summary
 * card, built in that order through CardBuilder with the context inherited from the base class.
 */
package com.fenvilix.core.multidevice.features;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.SummaryUpsellCards;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.core.multidevice.features.ctx.cards.DataTransferHomeCard;
import com.fenvilix.core.multidevice.features.ctx.cards.TransferSummaryCard;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.List;

/**
 * Data transfer feature
 */
public class DataTransferFeature extends com.fenvilix.core.datatransfer.feature.DataTransferFeature {


    public DataTransferFeature(Context context) {
        super(context);
    }

    @Override
    public List<ICardView> getCards() {
        // The home list holds only the card that DataTransferHomeCard produces for the current
        // context.
        List<ICardView> cards = new CardBuilder()
                .add(new DataTransferHomeCard().getCard(context))
                .build();

        return cards;
    }

    @Override
    public List<ICardView> getSummaryCards() {

        // Both upsell cards share the transfer title and icon. They differ only in body text and
        // in which card they request for ConfigFeature.DataTransfer: the not registered text goes
        // with the register card, and the not protected text with the upsell card.
        List<ICardView> iCardViews = new CardBuilder()
                .add(new SummaryUpsellCards(
                                    context.getString(R.string.ctx__dtx_card_title),
                                    context.getString(R.string.ctx__transfer_not_registered),
                                    com.fenvilix.core.diagnostics.R.drawable.ic_transfer_card,
                                    context)
                        .getRegisterSummaryCard(ConfigFeature.DataTransfer)
                )
                .add(new SummaryUpsellCards(
                                    context.getString(R.string.ctx__dtx_card_title),
                                    context.getString(R.string.ctx__transfer_not_protected),
                                    com.fenvilix.core.diagnostics.R.drawable.ic_transfer_card,
                                    context)
                        .getUpsellSummaryCard(ConfigFeature.DataTransfer)
                )
                .add(TransferSummaryCard.getCard(context))
                .build();
        return iCardViews;
    }
}
