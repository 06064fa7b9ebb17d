/*
 * Builds the home-screen card for the data transfer feature. Whenever the card builder evaluates
 * it, the card is enabled unless the DataTransfer feature state is DISABLED. A tap on card_view
 * first offers registration or upsell, and the hub launches the transfer feature only when that
 * offer is not taken.
 */
package com.fenvilix.core.multidevice.features.ctx.cards;

import android.content.Context;
import android.view.View;

import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.datatransfer.feature.DataTransferFeature;
import com.fenvilix.core.datatransfer.ui.p2p.dashboard.DataTransferCard;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class DataTransferHomeCard extends DataTransferCard {

	@Override
    public ICardView getCard(final Context context) {
		return new Card<>(context, R.layout.card_datatransfer)
                .aspect(ICardView.Aspect.None)
				.enabled(new IEvaluate() {
                    @Override
                    public boolean evaluate(Card card) {
                        // Settings are read inside evaluate, not when the card is built, so a
                        // later change to the feature state shows at the next evaluation.
                        ISettings settings = Hub.getSettings(context);
                        return settings.getFeatureState(ConfigFeature.DataTransfer) != ConfigFeatureState.DISABLED;
                    }
                })
                .addClickEvent(R.id.card_view, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // When launchRegOrUpsell returns true, the hub launch below is skipped.
                        if (!UpsellRegisterUtils.launchRegOrUpsell(card, ConfigFeature.DataTransfer)) {
                            Hub.getInstance(view.getContext())
                                    .launch(DataTransferFeature.ID);
                        }
                    }
                });
	}
}
