/*
 * Builds the second-stage card for a feature, which is enabled only while its UpsellState.cardView
 * is AUTH_VIEW. If settings report the AUTH upsell type, the card uses an auth-code layout, and
 * submit runs UpsellRegister.runRegisterAppUpgrade. Otherwise it uses a text layout, and submit
 * runs runGetConfig, which returns the card to UPSELL_VIEW and fetches the config. Both variants
 * share the same init and cancel handlers. The card uses the same "UPSELL_" + feature state key as
 * UpsellCard and tests the opposite cardView value, so setting cardView and raising IRedrawEvent
 * is how the display moves between the two cards.
 */
package com.fenvilix.common.cards.upsell.cards;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellRegister;
import com.fenvilix.common.cards.upsell.UpsellState;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * Provides a card to authorize the app version
 */

public class AuthCard implements IUpsellCard {

    /**
     * Gets auth card
     * @param context Application context
     * @param feature The feature in question
     * @return AuthCard
     */
    @Override
    public ICardView getCard(final Context context, final String title, final String subtitle, final String authSubtitle, final String iconText, final ConfigFeature feature) {
        // The upsell type is read once, when the card is built, so changing it later has no effect
        // on a card that already exists.
        ISettings s = Hub.getSettings(context);
        final Card builder;
        final boolean isAuthType = s.getUpsellCardType().equals(UpsellType.AUTH);
        if(isAuthType) {
            // The AUTH layout must contain authText and profileSwitcher, because
            // runRegisterAppUpgrade looks both up from the card's view.
            builder = new Card<UpsellState>(context, R.layout.upsell_auth_card)
                    .theme(Theme.THEME_CARD_BACK)
                    .state(UpsellState.class, "UPSELL_" + feature, new UpsellState())
                    .enabled(new IEvaluate() {
                        @Override
                        public boolean evaluate(Card card) {
                            // A fresh UpsellState starts in whatever cardView it defaults to, and
                            // this card shows only once the upgrade button on UpsellCard has set
                            // AUTH_VIEW.
                            final UpsellState state = (UpsellState) card.getState();

                            return state.cardView == UpsellState.CardView.AUTH_VIEW;
                        }
                    })
                    .addClickEvent(R.id.submitButton, new ICallback() {
                        @Override
                        public void callback(View view, Card card) {
                            // A new UpsellRegister is created per click; it keeps no state of its
                            // own and acts on the card passed in.
                            UpsellRegister upsellRegister = new UpsellRegister();
                            upsellRegister.runRegisterAppUpgrade(card);
                        }
                    });
        }else {
            // In the non-AUTH variant there is no code to enter: submit only sends the card back
            // to the upsell view and triggers a config fetch.
            builder = new Card<UpsellState>(context, R.layout.upsell_text_card)
                    .theme(Theme.THEME_CARD_BACK)
                    .state(UpsellState.class, "UPSELL_" + feature, new UpsellState())
                    .enabled(new IEvaluate() {
                        @Override
                        public boolean evaluate(Card card) {
                            final UpsellState state = (UpsellState) card.getState();
                            return state.cardView == UpsellState.CardView.AUTH_VIEW;
                        }
                    })
                    .addClickEvent(R.id.submitButton, new ICallback() {
                        @Override
                        public void callback(View view, Card card) {
                            UpsellRegister upsellRegister = new UpsellRegister();
                            upsellRegister.runGetConfig(card);
                        }
                    });
        }
        return builder.addInit(new ICallback() {
            @Override
            public void callback(View view, Card card) {
                TextView t = view.findViewById(R.id.title);
                // The title view shows the subtitle, and the same subtitle replaces the
                // "${feature}" placeholder in the info text.
                t.setText(subtitle);
                String info = view.getContext().getString(R.string.common__upsell_info).replace("${feature}", subtitle);
                TextView i = view.findViewById(R.id.info);
                i.setText(info);
                final ViewSwitcher profileSwitcher = view.findViewById(R.id.profileSwitcher);
                // The switcher is reset to child 0 on every init, because registration moves it to
                // child 1 and only a failed registration moves it back.
                profileSwitcher.setDisplayedChild(0);
            }
        })
                .addClickEvent(R.id.cancelButton, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // change the card view to UPSELL_VIEW.
                        final UpsellState state = (UpsellState) card.getState();
                        // Cancelling sets UPSELL_VIEW, which disables this card and re-enables
                        // UpsellCard once the redraw is raised.
                        state.cardView = UpsellState.CardView.UPSELL_VIEW;
                        card.setState(state);

                        // redraw the cards
                        Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
                    }
                });
    }

    @Override
    public ICardView getSummaryCard(final Context context, final String title, final String subtitle, final int resource, final ConfigFeature feature) {
        // This type provides no summary card, so callers receive null.
        return null;
    }
}
