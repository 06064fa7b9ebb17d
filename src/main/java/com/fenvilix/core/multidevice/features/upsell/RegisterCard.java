/*
 * Offers device registration through two card forms. The full card, built from upsell_card, shows
 * a Register button that opens RegistrationDialogFragment with the config feature passed in its
 * arguments. The dialog's positive button logs an analytics event and starts RegistrationFlow at
 * the Gateway checkpoint. Its negative button logs an event and dismisses the dialog. The summary
 * card is enabled only while hub settings report the device as unregistered. Its button starts the
 * same flow directly, with no dialog and no analytics event.
 */
package com.fenvilix.core.multidevice.features.upsell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.healthchecker.R;

public class RegisterCard implements IUpsellCard {

  /**
   * Fragment manager tag under which the dialog is shown, derived from the UpsellCards class name.
   */
  private static final String DIALOG_TAG = UpsellCards.class.getSimpleName();

  @Override
  public ICardView getCard(final Context context, final String title, final String activateTitle, final String subTitle,
                  final String fontIconCharacter, final ConfigFeature configFeature) {


    return new Card<>(context, R.layout.upsell_card)
        .theme(Theme.THEME_NONE)
        .addInit(new ICallback() {
          @Override
          public void callback(android.view.View view, Card card) {
            // The title is looked up by the design support library's id, so upsell_card must
            // declare its title view with that id.
            TextView titleTextView = (TextView) view.findViewById(android.support.design.R.id.title);
            titleTextView.setText(title);
            TextView subTitleTextView = (TextView) view.findViewById(R.id.subtitle);
            // The subtitle always shows the registration explanation resource.
            subTitleTextView.setText(view.getContext().getString(R.string.common__upsell_reg_explanation));
            AutoResizeTextView iconImageView = (AutoResizeTextView) view.findViewById(R.id.upsell_icon_text);
            iconImageView.setIcoText(fontIconCharacter);
            Button registerButton = (Button) view.findViewById(R.id.upgradeButton);
            registerButton.setText(R.string.common__register);
          }
        })
        .addClickEvent(R.id.upgradeButton, new ICallback() {
          @Override
          public void callback(android.view.View view, Card card) {
            // Requires the card's parent to sit in an AppCompatActivity; any other context throws
            // ClassCastException here.
            AppCompatActivity activity = (AppCompatActivity) card.getParent().getContext();
            FragmentManager fm = activity.getSupportFragmentManager();
            RegistrationDialogFragment dialog = new RegistrationDialogFragment();
            Bundle args = new Bundle();
            // The feature travels in the fragment's argument Bundle under "CONFIG_FEATURE", which
            // is the key onCreateDialog reads back, so the two must match.
            args.putSerializable("CONFIG_FEATURE", configFeature);
            dialog.setArguments(args);
            // Each click creates and shows a new dialog instance.
            dialog.show(fm, DIALOG_TAG);
          }
        });
  }

  @Override
  public ICardView getSummaryCard(final Context context,
      String title,
      String body,
      int image, final ConfigFeature configFeature) {

    return new SummaryCard(context)
      .title(title)
      .notifColor(com.fenvilix.core.diagnostics.R.color.ordinary_notif_color)
      .summaryCardState(SummaryCardState.NOT_REGISTERED)
      .image(image)
      .body(body)
      .buttonText(context.getString(com.fenvilix.R.string.common__reg_dialog_title))
      .enabled(new IEvaluate() {
        @Override
        public boolean evaluate(Card card) {
          // Re-evaluated against hub settings, so the card turns disabled once registration is
          // recorded.
          return ! Hub.getSettings(context).getRegistered();
        }
      })
      .addClickEvent(com.fenvilix.core.diagnostics.R.id.card_button, new ICallback() {
        @Override
        public void callback(View view, Card card) {
          // Goes straight to the Gateway checkpoint.
          new RegistrationFlow(context).run(RegistrationFlow.CheckPoint.Gateway);
        }
      })
      .addInit(new ICallback() {
        @Override
        public void callback(View view, Card card) {
          CardView cardView = (CardView) view.findViewById(com.fenvilix.core.diagnostics.R.id.card_view);
          // The padding is applied only when the inflated layout contains card_view.
          if (cardView != null) {
            cardView.setUseCompatPadding(true);
          }
        }
      })
      .widthPercentage(80);
  }


  /**
   * Public and static so the fragment manager can recreate it through its no-argument constructor.
   */
  public static class RegistrationDialogFragment extends DialogFragment {

    ConfigFeature configFeature;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Needs the arguments set by the card's click handler; without them getArguments() returns
      // null and this line throws.
      configFeature = (ConfigFeature) getArguments().get("CONFIG_FEATURE");
      // Keeps the fragment instance across configuration changes such as rotation.
      setRetainInstance(true);
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      // Inflated with a null root because the AlertDialog supplies the parent.
      View view = LayoutInflater.from(getContext()).inflate(R.layout.security_reg_alertdialog, null);
      builder
          .setView(view)
          .setPositiveButton(getContext().getString(R.string.common__reg_dialog_positive_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              // The analytics event is sent before the flow starts.
              AnalyticsTracker.sendAnalyticsEvent(getContext(), AnalyticsTracker.EventAction.BUTTON_PRESS, "Registration launched from card");
              RegistrationFlow.get(getContext()).run(RegistrationFlow.CheckPoint.Gateway);
            }
          })
          .setNegativeButton(getContext().getString(R.string.common__reg_dialog_negative_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              AnalyticsTracker.sendAnalyticsEvent(getContext(), AnalyticsTracker.EventAction.BUTTON_PRESS, "Not now clicked on Registration dialog");
              dialog.dismiss();
            }
          });
      return builder.create();
    }
  }

}
