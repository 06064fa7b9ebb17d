package com.fenvilix.common.cards.upsell;

import android.content.Context;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * An interchangeable upsell card, registered in UpsellCardProvider
 */
public interface IUpsellCard {

    ICardView getCard(Context context, String title, String subtitle, String authSubtitle, String iconText, ConfigFeature feature);

    ICardView getSummaryCard(Context context, String title, String body, int image, ConfigFeature feature);
}
