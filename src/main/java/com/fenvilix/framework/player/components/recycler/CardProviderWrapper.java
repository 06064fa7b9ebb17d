/*
 * Implements ICardProvider over the list that an ICards container builds for the player's
 * application context. The list stays null until init runs, so getCard and count need init to have
 * been called first. Dismissing is refused, and moving reorders the list in place.
 */
package com.fenvilix.framework.player.components.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.List;

public class CardProviderWrapper implements ICardProvider {

    ICards container;
    List<ICardView> cards;
    Context context;

    public CardProviderWrapper(ICards container) {
        this.container = container;
    }

    @Override
    public void init(IPlayer player, RecyclerView.Adapter adapter) {
        this.context = player.getApplicationContext();
        this.cards = container.getCards(context);
    }

    @Override
    public void change(int from, int to) {
    }

    @Override
    public ICardView getCard(int position) {
        return cards.get(position);
    }

    @Override
    public int count() {
        return cards.size();
    }

    @Override
    public boolean onItemDismiss(int position) {
        return false;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Slides the card from fromPosition to toPosition and shifts the cards between them. It
        // always returns true, so TouchSupport always notifies the adapter of the move.
        TouchSupport.swap(fromPosition, toPosition, cards);
        return true;
    }
}
