package com.fenvilix.common.cards.upsell.cards;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.settings.security.base.IDialogCallback;
import com.fenvilix.common.settings.security.dialogfragments.EnterPinDialog;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * Asks a registered user to confirm the device PIN; a correct PIN marks it acknowledged
 */
public class PinCard implements IUpsellCard {

    @Override
    public ICardView getCard(final Context context, final String title, final String subtitle, final String authSubtitle, final String iconText, final ConfigFeature feature) {
        return new Card<>(context, R.layout.upsell_card)
                .theme(Theme.THEME_CARD_BACK)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        TextView t = view.findViewById(R.id.title);
                        t.setText(title);
                        TextView s = view.findViewById(R.id.subtitle);
                        s.setText(subtitle);
                        AutoResizeTextView a = view.findViewById(R.id.upsell_icon_text);
                        a.setIcoText(iconText);
                    }
                })
                .addClickEvent(R.id.upgradeButton, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        final Context appContext = view.getContext().getApplicationContext();
                        FragmentActivity activity = (FragmentActivity) card.getParent().getContext();
                        EnterPinDialog.newInstance(new IDialogCallback() {
                            @Override
                            public void dialogCallback(boolean success, int requestCode) {
                                if (success) {
                                    Hub.getSettings(appContext).setPinAcknowledged(true);
                                    Hub.getInstance(appContext).events().raiseEvent(IRedrawEvent.class);
                                }
                            }
                        }).show(activity.getSupportFragmentManager(), PinCard.class.getSimpleName());
                    }
                });
    }

    @Override
    public ICardView getSummaryCard(Context context, String title, String body, int image, ConfigFeature feature) {
        // No summary card for the PIN
        return null;
    }
}
