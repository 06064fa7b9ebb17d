/*
 * Upsell card for a feature, in full and summary forms. Both forms keep per-feature state under
 * the key "UPSELL_" plus the feature, recording whether the upsell or the auth view applies. Each
 * button runs RegistrationFlow at the Upsell checkpoint. When that call returns false, the state
 * is switched to AUTH_VIEW, saved, and a redraw event is raised, so the card's enabled check now
 * fails. The summary form is shown only when the feature is AVAILABLE and the device is
 * registered, the opposite of RegisterCard's summary card.
 */
package com.fenvilix.core.multidevice.features.upsell;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellState;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.healthchecker.R;

public class UpsellCard implements IUpsellCard {

  @Override
  public ICardView getCard(final Context context, final String title, final String activateTitle, final String subTitle,
    final String fontIconCharacter, final ConfigFeature configFeature) {


    return new Card<UpsellState>(context, R.layout.upsell_card)
      .theme(Theme.THEME_NONE)
      .state(UpsellState.class, "UPSELL_" + configFeature, new UpsellState())
      .enabled(new IEvaluate() {
        @Override
        public boolean evaluate(Card card) {
          UpsellState state = (UpsellState) card.getState();
          // The card stays enabled only until its state leaves UPSELL_VIEW.
          return state.cardView == UpsellState.CardView.UPSELL_VIEW;
        }
      })
      .addInit(new ICallback() {
        @Override
        public void callback(android.view.View view, Card card) {
          TextView titleTextView = (TextView) view.findViewById(android.support.design.R.id.title);
          titleTextView.setText(title);
          TextView subTitleTextView = (TextView) view.findViewById(R.id.subtitle);
          subTitleTextView.setText(view.getContext().getString(R.string.common__upsell_explanation));
          AutoResizeTextView iconImageView = (AutoResizeTextView) view.findViewById(R.id.upsell_icon_text);
          iconImageView.setIcoText(fontIconCharacter);
        }
      })
      .addClickEvent(R.id.upgradeButton, new ICallback() {
        @Override
        public void callback(android.view.View view, Card card) {
          // The flow's boolean result decides the branch; only false changes the card state.
          boolean onGateway = RegistrationFlow.get(view.getContext()).run(RegistrationFlow.CheckPoint.Upsell);
          if (!onGateway) {
            UpsellState state = (UpsellState) card.getState();
            state.cardView = UpsellState.CardView.AUTH_VIEW;
            // The state is saved before the redraw, so the redraw evaluates the card against
            // AUTH_VIEW.
            card.setState(state);
            Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
          }
        }
      });
  }

  @Override
  public ICardView getSummaryCard(final Context context,
      String title,
      String subTitle,
      int imageIcon, final ConfigFeature configFeature) {

    return new SummaryCard(context)
        .title(title)
        .body(subTitle)
        .buttonText(context.getString(com.fenvilix.R.string.common__reg_dialog_title))
        .notifColor(com.fenvilix.core.diagnostics.R.color.ordinary_notif_color)
        .summaryCardState(SummaryCardState.NOT_CONFIGURED)
      .image(imageIcon)
      .addClickEvent(com.fenvilix.core.diagnostics.R.id.card_button, new ICallback() {
        @Override
        public void callback(View view, Card card) {
          // Same handling as the full card's button; keep the two in step.
          boolean onGateway = RegistrationFlow.get(view.getContext()).run(RegistrationFlow.CheckPoint.Upsell);
          if (!onGateway) {
            UpsellState state = (UpsellState) card.getState();
            state.cardView = UpsellState.CardView.AUTH_VIEW;
            card.setState(state);
            Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
          }
        }
      })
      .state(UpsellState.class, "UPSELL_" + configFeature, new UpsellState())
      .enabled(new IEvaluate() {
        @Override
        public boolean evaluate(Card card) {
          UpsellState state = (UpsellState) card.getState();
          // All three must hold. For example, a registered device with the feature AVAILABLE and
          // UPSELL_VIEW shows the card; an unregistered device hides it.
          return state.cardView == UpsellState.CardView.UPSELL_VIEW  && Hub.getSettings(context).getFeatureState(configFeature) == ConfigFeatureState.AVAILABLE &&
            Hub.getSettings(context).getRegistered();
        }
      })
      .addInit(new ICallback() {
        @Override
        public void callback(View view, Card card) {
          CardView cardView = (CardView) view.findViewById(com.fenvilix.core.diagnostics.R.id.card_view);
          // The padding is applied only when the layout has card_view.
          if (cardView != null) {
            cardView.setUseCompatPadding(true);
          }
        }
      })
      .widthPercentage(80);
  }

}
