/*
 * Shows one card built from the CARD argument and binds it only once its page is selected, marking
 * the selection in the player's scratch pad under CARD_SELECTED while it lasts.
 */
package com.fenvilix.framework.player.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.ICard;

public class CardWrapperFragment extends PlayerBaseFragment {

    public static final String CARD = "CARD";
    public static final String KEY = "CARD_SELECTED";
    Card card;
    View view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // With no CARD argument, or a null one, the fragment gets no view and null is returned.
        if (this.getArguments().containsKey(CARD)) {
            ICard build = (ICard) this.getArguments().get(CARD);
            if (build != null) {
                this.card = (Card)build.getCard(this.context);
                this.view = this.card.setPlayer(this.getPlayer()).getView(container);

                //bind only once the page has been selected
                if (this.isSelected()) {
                    this.card.bind();
                }

                return this.view;
            }
        }

        return null;
    }

    @Override
    public void selected() {
        // The key is set before super.selected() and removed only after super.unSelected(), so
        // both callbacks still see it.
        this.getPlayer().getScratchPad().put(KEY, true);
        super.selected();
        if (this.card != null) {
            this.card.bind();
        }
    }

    @Override
    public void unSelected() {
        super.unSelected();
        this.getPlayer().getScratchPad().removeKey(KEY);
    }
}
