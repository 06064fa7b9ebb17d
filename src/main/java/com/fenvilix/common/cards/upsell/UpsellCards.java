/*
 * Picks the upsell cards to show for one configured feature, based on whether the device is fully
 * registered and on the feature's state, and fetches each card from UpsellCardProvider by type. An
 * unregistered device gets the register card when the feature is AVAILABLE or carries the ACCOUNT
 * attribute. A registered device gets the upsell card and the auth card together when the feature
 * is AVAILABLE. The static helpers read the feature's attributes from FeatureCollection, either to
 * decide whether an account is needed or to build and play the registration scene.
 */
package com.fenvilix.common.cards.upsell;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.Attribute;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for managing upsell cards
 */
public class UpsellCards {
    /**
     * The four strings are passed unchanged to every card's getCard, and each card implementation
     * chooses which of them it displays.
     */
    private String title;
    private String subtitle;
    private String authSubtitle;
    private String iconText;
    private Context context;

    public UpsellCards(Context context, String title, String subtitle, String authSubtitle, String iconText) {
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.authSubtitle = authSubtitle;
        this.iconText = iconText;
    }

    /**
     * Gets cards for the feature
     * @param feature The feature in question
     * @return List of cards
     */
    public List<ICardView> getCards(ConfigFeature feature) {
        // A new SettingsAdapter is built on each call, so registration and feature state are read
        // fresh every time cards are requested.
        ISettings settings = new SettingsAdapter(context);
        if (!settings.isFullyRegistered()) {
            // For an unregistered device, the ACCOUNT attribute alone is enough to get the
            // register card, even when the feature's state is not AVAILABLE.
            if (settings.getFeatureState(feature) == ConfigFeatureState.AVAILABLE || featureNeedsAccount(context, feature)) {
                return new CardBuilder()
                        .add(getRegisterCard(feature))
                        .build();
            }
        } else {
            // Both cards are added together; which one is enabled at a time is decided inside the
            // cards by their shared UpsellState.
            if (settings.getFeatureState(feature) == ConfigFeatureState.AVAILABLE) {
                return new CardBuilder()
                        .add(getUpsellCard(feature))
                        .add(getUpsellAuthCard(feature))
                        .build();
            }
        }
        // Null, not an empty list, comes back whenever no branch applies, for example a registered
        // device with a feature that is not AVAILABLE.
        return null;
    }

    /**
     * Provides a PIN upsell card
     * @param feature Feature being queried
     * @return UpsellCard
     */
    public List<ICardView> getPinUpsell(ConfigFeature feature) {
        ISettings settings = Hub.getSettings(context);
        // The PIN card is offered only to fully registered users who have not yet acknowledged the
        // PIN.
        if (!settings.getPinAcknowledged() && settings.isFullyRegistered()) {
            IUpsellCard pinUpsell = UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.PIN_CARD);
            if (pinUpsell != null) {
                return new CardBuilder()
                        .add(pinUpsell.getCard(context, title, subtitle, authSubtitle, iconText, feature))
                        .build();
            }
        }
        return null;
    }

    /**
     * Get upsell register card
     * @param feature The feature in question
     * @return ICardView
     */
    private ICardView getRegisterCard(ConfigFeature feature) {
        // This getter and the two below it return null when the provider has no card registered
        // under the requested type.
        IUpsellCard card = UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.REGISTER_CARD);
        if (card != null) {
            return card.getCard(context, title, subtitle, authSubtitle, iconText, feature);
        }
        return null;
    }

    /**
     * Gets upsell card
     * @param feature The feature in question
     * @return ICardView
     */
    private ICardView getUpsellCard(ConfigFeature feature) {
        IUpsellCard card = UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.UPSELL_CARD);
        if (card != null) {
            return card.getCard(context, title, subtitle, authSubtitle, iconText, feature);
        }
        return null;
    }

    /**
     * Gets auth card
     * @param feature The feature in question
     * @return ICardView
     */
    private ICardView getUpsellAuthCard(ConfigFeature feature) {
        IUpsellCard card = UpsellCardProvider.get(UpsellCardProvider.UpsellCardType.UPSELL_AUTH_CARD);
        if (card != null) {
            return card.getCard(context, title, subtitle, authSubtitle, iconText, feature);
        }
        return null;
    }

    /**
     * Plays the scenes required by the feature's attributes
     * @param feature The feature
     * @param context Application context
     */
    public static void runFeatureAttributes(ConfigFeature feature, Context context) {
        // Only a feature in the AVAILABLE or ENABLED state is looked up; if no feature is
        // returned, nothing is launched.
        Set<com.fenvilix.common.state.enums.ConfigFeatureState> set = new HashSet<>(2);
        set.add(com.fenvilix.common.state.enums.ConfigFeatureState.AVAILABLE);
        set.add(com.fenvilix.common.state.enums.ConfigFeatureState.ENABLED);

        IFeature feat = FeatureCollection.getInstance(context).getFeatureInState(feature.toString(), set);
        if (feat != null) {
            PlayBuilder builder = PlayBuilder.Builder();

            // A feature with no attributes gets the same NoPinSignUp scene as one marked ACCOUNT,
            // while attributes other than ACCOUNT add no parts.
            if (feat.getAttributes().length == 0) {
                builder.addParts(Hub.getInstance(context).getScene("Registration", "NoPinSignUp"));
            } else {
                for (Attribute attr : feat.getAttributes()) {
                    switch (attr) {
                        case ACCOUNT:
                            builder.addParts(Hub.getInstance(context).getScene("Registration", "NoPinSignUp"));
                            break;
                    }
                }
            }

            // When no parts were added (for example, a feature whose only attributes are not
            // ACCOUNT), the Registration SignUp screen is launched directly instead of the player.
            if (builder.hasParts()) {
                PlayerActivity.run(context, builder.build());
            } else {
                Log.e("UpsellCards", "No parts found for play - launching SignUp for compat");
                Hub.getInstance(context).launch("Registration", "SignUp");
            }
        }
    }

    /**
     * Does the feature require an account?
     * @param feature a feature to check for account requirement
     * @return a boolean about whether an account is required
     */
    public static boolean featureNeedsAccount(Context context, ConfigFeature feature) {
        // Stays false for a missing feature, for null or empty attributes, and for attributes
        // without ACCOUNT. The lookup here uses getFeature, so the feature's state is not checked.
        boolean account = false;

        IFeature feat = FeatureCollection.getInstance(context).getFeature(feature.toString());
        if (feat != null) {
            Attribute[] attributes = feat.getAttributes();
            if (attributes != null && attributes.length > 0) {
                for (Attribute attr : attributes) {
                    switch (attr) {
                        case ACCOUNT:
                            account = true;
                            break;
                    }
                }
            }
        }

        return account;
    }
}
