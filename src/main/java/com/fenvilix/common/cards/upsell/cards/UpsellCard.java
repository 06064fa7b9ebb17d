/*
 * Builds the first-stage upsell card for a feature, enabled while its UpsellState.cardView is
 * UPSELL_VIEW. It shows the title, an icon text and a subtitle that depends on the upsell type.
 * Its upgrade button switches the state to AUTH_VIEW and raises a redraw, so AuthCard, which uses
 * the same state key, takes over. A separate summary card is enabled while the feature is
 * AVAILABLE, and its button plays the Registration NoPinSignUp scene.
 */
package com.fenvilix.common.cards.upsell.cards;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellState;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;

/**
 * Provides a card for upselling a feature if not already authenticated
 */

public class UpsellCard implements IUpsellCard {
    /**
     * Gets upsell card
     * @param context Application context
     * @param feature The feature in question
     * @return UpsellCard
     */
    @Override
    public ICardView getCard(final Context context, final String title, final String subtitle, final String authSubtitle, final String iconText, final ConfigFeature feature) {
        ISettings s = Hub.getSettings(context);
        // The upsell type is captured once, when the card is built; init later uses this captured
        // value instead of reading settings again.
        final boolean isAuthType = s.getUpsellCardType().equals(UpsellType.AUTH);
        return new Card<UpsellState>(context, R.layout.upsell_card)
                .theme(Theme.THEME_CARD_BACK)
                .state(UpsellState.class, "UPSELL_" + feature, new UpsellState())
                .enabled(new IEvaluate() {
                    @Override
                    public boolean evaluate(Card card) {
                        final UpsellState state = (UpsellState) card.getState();
                        // This test is the opposite of AuthCard's AUTH_VIEW test, so the two cards
                        // are never enabled under the same cardView value.
                        return state.cardView == UpsellState.CardView.UPSELL_VIEW;
                    }
                })
                .addInit(new ICallback() {
            @Override
            public void callback(View view, Card card) {
                TextView t = view.findViewById(R.id.title);
                t.setText(title);
                TextView s = view.findViewById(R.id.subtitle);
                // With the AUTH type, the caller's authSubtitle is shown; any other type shows the
                // fixed explanation string instead.
                if(isAuthType) {
                    s.setText(authSubtitle);
                }else {
                    s.setText(view.getContext().getString(R.string.common__upsell_explanation));
                }
                AutoResizeTextView a = view.findViewById(R.id.upsell_icon_text);
                // The icon text goes through AutoResizeTextView.setIcoText rather than plain
                // setText.
                a.setIcoText(iconText);
            }
        })
                .addClickEvent(R.id.upgradeButton, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // change the card view to AUTH_VIEW.
                        final UpsellState state = (UpsellState) card.getState();
                        // Changing only cardView and saving it back with setState is enough to
                        // move the display to AuthCard on the next redraw.
                        state.cardView = UpsellState.CardView.AUTH_VIEW;
                        card.setState(state);

                        // redraw the cards
                        Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
                    }
                });
    }

    @Override
    public ICardView getSummaryCard(final Context context, final String title, final String body, final int image, final ConfigFeature feature) {
        // The settings object is fetched when the card is built and reused by every later evaluate
        // call.
        final ISettings settings = Hub.getSettings(context);
        return new SummaryCard(context)
                .title(title)
                .body(body)
                .image(image)
                .summaryCardState(SummaryCardState.NOT_CONFIGURED)
                .notifColor(R.color.ordinary_notif_color)
                .enabled(new IEvaluate() {
                    @Override
                    public boolean evaluate(Card card) {
                        // Only AVAILABLE enables the summary card; every other feature state,
                        // including ENABLED, hides it.
                        return settings.getFeatureState(feature) == ConfigFeatureState.AVAILABLE;
                    }
                })
                .addClickEvent(R.id.card_button, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // Unlike runFeatureAttributes, this always plays NoPinSignUp directly,
                        // without checking the feature's attributes.
                        PlayerActivity.run(context, Hub.getInstance(context).getScene("Registration", "NoPinSignUp"));
                    }
                });
    }
}
