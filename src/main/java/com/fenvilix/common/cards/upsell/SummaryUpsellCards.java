package com.fenvilix.common.cards.upsell;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * Summary strip versions of the register and upsell cards, taken from UpsellCardProvider
 */
public class SummaryUpsellCards {
    private String title;
    private String body;
    private int drawableRes;
    private Context context;

    public SummaryUpsellCards(String title, String body, int drawableRes, Context context) {
        this.title = title;
        this.body = body;
        this.drawableRes = drawableRes;
        this.context = context;
    }

    public ICardView getRegisterSummaryCard(ConfigFeature feature) {
        return getSummaryCard(UpsellCardProvider.UpsellCardType.REGISTER_CARD, feature);
    }

    public ICardView getUpsellSummaryCard(ConfigFeature feature) {
        return getSummaryCard(UpsellCardProvider.UpsellCardType.UPSELL_CARD, feature);
    }

    private ICardView getSummaryCard(UpsellCardProvider.UpsellCardType type, ConfigFeature feature) {
        IUpsellCard card = UpsellCardProvider.get(type);
        if (card != null) {
            return card.getSummaryCard(context, title, body, drawableRes, feature);
        }
        return null;
    }
}
