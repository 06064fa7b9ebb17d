/*
 * Builds the trade-in summary card from TradeManager's value texts. A card is built only when
 * DeviceHealth is ENABLED and a body can be formed. The current value text is preferred, with the
 * up-to estimate as the fallback. Otherwise null is returned. Clicking the card's button runs the
 * TradeFlow play.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

public class TradeInSummaryCards {


    public static ICardView createTradeInCard(final Context context)
    {
        ICardView summaryCard = null;
        
        if (Hub.getSettings(context).getFeatureState(ConfigFeature.DeviceHealth) == ConfigFeatureState.ENABLED)
        {
            String format = null;
            String body = null;
            // The checks are ordered: a non-empty current value wins, and the up-to estimate is
            // used only when the current value is empty.
            if (!TextUtils.isEmpty(TradeManager.getInstance(context).getCurrentValueText()))
            {
                format = context.getString(R.string.common__engm_trdin_1_title);
                // Three arguments are passed: the marketing name, the value text and an empty
                // string. String.format ignores any argument the format string does not reference.
                body = String.format(format, Hub.getSettings(context).getMarketingName(), TradeManager.getInstance(context).getCurrentValueText(), "");
            }
            else if (!TextUtils.isEmpty(TradeManager.getInstance(context).getUpToValueText()))
            {
                format = context.getString(R.string.health_checker__tradeinestimate_title);
                body = String.format(format, Hub.getSettings(context).getMarketingName(), TradeManager.getInstance(context).getUpToValueText(), "");
            }

            // When both value texts are empty, body stays null, so no card is built and null is
            // returned.
            if(!TextUtils.isEmpty(body))
            {
                summaryCard = new SummaryCard(context)
                        .title(context.getString(R.string.trade_in__tradein_card_title))
                        .body(body)
                        .notifColor(R.color.ordinary_notif_color)
                        .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                        .image(R.drawable.ic_diagnostics_card)
                        .buttonText(context.getString(R.string.common__launch))
                        .addClickEvent(R.id.card_button, new ICallback() {
                            @Override
                            public void callback(View view, Card card) {

                                // The play and activity use the clicked card's context rather than
                                // the context passed to createTradeInCard.
                                PlayerActivity.run(card.getContext(), new TradeFlow().getPlay(card.getContext()));
                            }
                        })
                ;
            }
        }
        return summaryCard;
    }
}
