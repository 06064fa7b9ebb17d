package com.fenvilix.common.cards.upsell;

/**
 * State shared by the upsell and auth cards of one feature, kept through StateAdapter
 */
public class UpsellState {

    public enum CardView {
        UPSELL_VIEW,
        AUTH_VIEW
    }

    public CardView cardView = CardView.UPSELL_VIEW;

    public UpsellState() {
    }
}
