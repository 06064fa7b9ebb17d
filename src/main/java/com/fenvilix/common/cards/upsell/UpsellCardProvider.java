package com.fenvilix.common.cards.upsell;

import com.fenvilix.common.cards.upsell.cards.AuthCard;
import com.fenvilix.common.cards.upsell.cards.PinCard;
import com.fenvilix.core.multidevice.features.upsell.RegisterCard;
import com.fenvilix.common.cards.upsell.cards.UpsellCard;

import java.util.HashMap;

/**
 * A static loader for interchangeable upsell cards
 */
public class UpsellCardProvider {

    public enum UpsellCardType {
        UPSELL_CARD,
        UPSELL_AUTH_CARD,
        REGISTER_CARD,
        PIN_CARD
    }

    /**
     * Keyed by card type. A later put with the same key replaces the earlier card.
     */
    private static volatile HashMap<UpsellCardType, IUpsellCard> cards = new HashMap<>();

    /*
    Once created, simply register here to include into the solution
     */
    static {
        // Every UpsellCardType constant is registered here when the class loads, so get finds a
        // card for each type unless put has replaced it.
        put(UpsellCardType.UPSELL_AUTH_CARD, new AuthCard());
        put(UpsellCardType.UPSELL_CARD, new UpsellCard());
        put(UpsellCardType.REGISTER_CARD, new RegisterCard());
        put(UpsellCardType.PIN_CARD, new PinCard());

    }

    /**
     * Puts cards into a map for future use
     * @param key Unique identifier
     * @param card Card interface
     */
    public static void put(UpsellCardType key, IUpsellCard card)
    {
        cards.put(key, card);
    }

    /**
     * Gets a card for use
     * @param key Unique identifier
     * @return Card interface
     */
    public static IUpsellCard get(UpsellCardType key)
    {
        // Returns null for an unregistered key. Every caller in this package checks for null
        // before building a card.
        if (cards.containsKey(key)) {
            return cards.get(key);
        }
        return null;
    }
}
