/*
 * Builds the dashboard card that opens the data transfer feature. The card stays enabled unless
 * hub settings mark the DataTransfer feature DISABLED. Tapping it either hands off to registration
 * or upsell, or launches the feature.
 */
package com.fenvilix.core.datatransfer.ui.p2p.dashboard;

import android.content.Context;
import android.view.View;

import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.DataTransferFeature;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class DataTransferCard {

    public ICardView getCard(final Context context) {

        return new Card<>(context, R.layout.card_datatransfer)
                .aspect(ICardView.Aspect.None)
                .enabled(new IEvaluate() {
                    @Override
                    public boolean evaluate(Card card) {
                        // Any state other than DISABLED, ENABLED included, keeps the card enabled.
                        return Hub.getSettings(context).getFeatureState(ConfigFeature.DataTransfer) != ConfigFeatureState.DISABLED;
                    }
                })
                .addClickEvent(R.id.card_view, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // A false result means no registration or upsell screen was opened, so the
                        // feature is launched directly.
                        if(!UpsellRegisterUtils.launchRegOrUpsell(card, ConfigFeature.DataTransfer))  {
                            Hub.getInstance(view.getContext()).launch(DataTransferFeature.ID);
                        }
                    }
                });
    }
}
