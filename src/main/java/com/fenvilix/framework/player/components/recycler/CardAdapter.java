/*
 * Shows the cards of an ICardProvider in a RecyclerView, using each Card's layout id as the view
 * type. getItemViewType records the latest position seen for each type, and onCreateViewHolder
 * uses that record to pick a card to build the view from. Binding hands the card the player, which
 * is held only weakly, and the holder's view, then calls bind; recycling tells the card which view
 * is being released. The constructor runs attach, which calls provider.init, so the provider is
 * filled before the RecyclerView asks for a count.
 */
package com.fenvilix.framework.player.components.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    private ICardProvider provider;
    /**
     * Held weakly so the adapter does not keep the player alive; once it has been collected, bound
     * cards receive a null player.
     */
    private WeakReference<IPlayer> playerRef;
    /**
     * Maps a layout id to a position whose card has that layout. It is written only by
     * getItemViewType.
     */
    private SparseIntArray firstPositionByType;

    public CardAdapter(IPlayer player, ICardProvider provider) {
        this.playerRef = new WeakReference<>(player);
        this.provider = provider;
        this.firstPositionByType = new SparseIntArray();

        // The constructor sets playerRef and then attach sets it again; what matters here is
        // provider.init, which lets the provider load its cards before getItemCount is called.
        attach(player);
    }

    public void attach(IPlayer player) {
        this.playerRef = new WeakReference<>(player);
        provider.init(player, this);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the view type arrives here, so the card is found through the latest position
        // recorded for that type in getItemViewType. An unrecorded type reads as 0 and builds from
        // the card at position 0.
        int position = firstPositionByType.get(viewType);
        ICardView card = provider.getCard(position);
        View view = card.getView(parent);

        return new ViewHolder(view, card);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position >= 0) {
            ICardView card = provider.getCard(position);
            holder.card = card;
            boolean singleRow = card.getSingleRow();
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();

            // Only staggered grids have full-span params, so a single-row card stretches across
            // every column there and is laid out normally in other layout managers.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(singleRow);
            }

            // setView comes before bind so the card binds against this holder's view, not one kept
            // from an earlier bind.
            if (card instanceof Card) {
                ((Card) card)
                    .setPlayer(playerRef.get())
                    .setView(holder.itemView)
                    .stopTask()
                    .bind();
            }
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);

        ICardView card = holder.card;

        if (card != null && card instanceof Card) {
            ((Card) card).recycled(holder.itemView);
        }
    }

    @Override
    public int getItemCount() {
        return provider.count();
    }

    @Override
    public int getItemViewType(int position) {
        ICardView card = provider.getCard(position);
        // A card that is not a Card gets its position as its type, so a plain card at position 3
        // has type 3 and gets its own view pool.
        int layoutId = card instanceof Card ? ((Card) card).getLayoutId() : position;

        // Only the latest position seen for each type is kept.
        if (firstPositionByType.get(layoutId, -1) != position) {
            firstPositionByType.put(layoutId, position);
        }

        return layoutId;
    }

    public ICardView getCardView(int position) {
        return provider.getCard(position);
    }

    /**
     * Walks every card the provider holds, including cards that are off screen.
     */
    public void stopTasks() {
        for (int i = 0; i < provider.count(); i++) {
            ICardView card = provider.getCard(i);

            if (card instanceof Card) {
                ((Card) card).stopTask();
            }
        }
    }

    public ICardProvider getProvider() {
        return provider;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ICardView card;

        public ViewHolder(View view, ICardView card) {
            super(view);
            this.card = card;
        }
    }
}
