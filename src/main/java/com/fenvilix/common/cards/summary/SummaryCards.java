/*
 * Builds a dashboard card that shows the summary cards in a horizontal RecyclerView with a dot
 * indicator. getCard returns null when DashBoard has no summary cards; otherwise it wraps a
 * SummaryCardProvider in a RecyclerCard, attaches a WifiCheckTask with the 5000L argument, and
 * adds an init callback that sets up the indicator. The current page is shared through the
 * player's ScratchPad under two keys: a scroll listener writes the last visible position and a
 * hash of the card list, and on a rebuild the init callback restores that position only when the
 * hash still matches. The provider filters, decorates and sorts the cards it shows.
 */
package com.fenvilix.common.cards.summary;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.plays.DashBoard;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.components.recycler.CardAdapter;
import com.fenvilix.framework.player.components.recycler.RecyclerCard;
import com.fenvilix.framework.player.components.recycler.TouchSupport;
import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.player.widgets.CircleIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Summary Cards
 */
public class SummaryCards {

    public static Card getCard(Context context) {

        // Counts the unfiltered list, so entries that are not SummaryCard instances count here
        // even though loadCards drops them.
        int summaryCount = DashBoard.getAllSummaryCards().getCards(context).size();
        Card card = null;
        if(summaryCount != 0) {
            card = RecyclerCard.getCard(context, new SummaryCardProvider())
                    .task(new WifiCheckTask(context), 5000L)
                    .addInit(new ICallback() {
                        @Override
                        public void callback(View view, final Card card) {
                            final CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.circle_indicator);
                            final RecyclerView recycler = (RecyclerView)view.findViewById(R.id.recyclerView);

                            // Without both views and an adapter the callback leaves the layout as
                            // it was.
                            if(recycler == null || indicator == null || recycler.getAdapter() == null)
                                return;

                            int itemCount = recycler.getAdapter().getItemCount();
                            // With zero or one item there is nothing to page through; INVISIBLE
                            // hides the dots but keeps their space.
                            if(itemCount<2) {
                                indicator.setVisibility(View.INVISIBLE);
                            } else {
                                indicator.setCount(itemCount);
                                indicator.setRadius(10);
                                indicator.setVisibility(View.VISIBLE);

                                //Restore the position saved before a recreate
                                ScratchPad pad = card.getPlayer().getScratchPad();
                                if(pad.containsKey("ACTIVITY_CURRENT_POS")) {
                                    // Both keys are written together by the scroll listener below,
                                    // so only the position key is checked before reading them.
                                    int pos = (Integer)pad.get("ACTIVITY_CURRENT_POS");
                                    int hash = (Integer)pad.get("ACTIVITY_CURRENT_POS_HASH");
                                    //Only act if hash is the same
                                    SummaryCardProvider provider = (SummaryCardProvider)((CardAdapter)recycler.getAdapter()).getProvider();
                                    // The position is restored only if it is in range and the card
                                    // list is unchanged: after a reorder, addition or removal the
                                    // hash differs and the list is not scrolled.
                                    if(pos<itemCount && hash==provider.cardsHash()) {
                                        recycler.scrollToPosition(pos);
                                        indicator.setCurrent(pos);
                                    }
                                }

                                RecyclerCard.emulatePager(recycler);
                                recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                        // Runs on every scroll state change; the last visible item
                                        // is taken as the current page, so while two items are
                                        // partly visible the later one counts.
                                        int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                        indicator.setCurrent(pos);

                                        //So that we can rebuild at this position
                                        IPlayer player = card.getPlayer();
                                        // With no player the position is simply not saved.
                                        if (player != null) {
                                            ScratchPad pad = player.getScratchPad();
                                            SummaryCardProvider provider = (SummaryCardProvider) ((CardAdapter) recyclerView.getAdapter()).getProvider();

                                            pad.put("ACTIVITY_CURRENT_POS", pos);
                                            pad.put("ACTIVITY_CURRENT_POS_HASH", provider.cardsHash());
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
        return card;
    }


    /**
     * Raises a redraw event when Wi-Fi availability changes
     */
    public static class WifiCheckTask implements ICardTask {
        /**
         * Holds the Wi-Fi state seen last, so refresh can detect a change.
         */
        Boolean available;
        public WifiCheckTask(Context context) {
            available = PermissionHelper.isWifiAvailable(context);
        }
        /**
         * Returns no data, so refresh ignores its data argument and asks PermissionHelper itself.
         */
        public Object compute(Context context) {
            return null;
        }

        public void refresh(Context context, View view, Object data) {
            boolean nowAvailable = PermissionHelper.isWifiAvailable(context);
            // A redraw is raised only on a change: a switch from true to false raises one event,
            // and further refreshes in the same state raise none.
            if(nowAvailable!=available) {
                available = nowAvailable;
                Hub.getInstance(context).
                    events().
                        raiseEvent(IRedrawEvent.class);
            }
        }
    }//WifiCheckTask

    /**
     * Supplies the SummaryCard list to the card adapter and lets the user reorder it by dragging.
     */
    private static class SummaryCardProvider implements ICardProvider {

        List<SummaryCard> cards;

        @Override
        public void init(IPlayer player, RecyclerView.Adapter recyclerAdapter) {
            // Cards load here, so getCard and count must not be called before init.
            cards = loadCards(player.getApplicationContext());
        }

        @Override
        public ICardView getCard(int pos) {
            return cards.get(pos);
        }

        @Override
        public int count() {
            return cards.size();
        }

        @Override
        public void change(int fromPosition, int toPosition) {

        }

        @Override
        public boolean onItemDismiss(int position) {
            // Dismissing is refused and the list is left untouched.
            return false;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Swapping changes the list order and therefore cardsHash, so a saved position is not
            // restored after a drag reorder.
            TouchSupport.swap(fromPosition, toPosition, cards);
            return true;
        }

        List<SummaryCard> loadCards(Context context) {
            List<ICardView> tempCards = DashBoard.getAllSummaryCards().getCards(context);
            List<SummaryCard> filteredCards = new ArrayList<>();

            for(int i=0; i < tempCards.size(); i++) {
                ICardView iCard = tempCards.get(i);

                // Entries of any other type are skipped.
                if(iCard instanceof SummaryCard) {
                    SummaryCard card = (SummaryCard)iCard;
                    card
                        .decor(R.layout.activity_card_decor)
                        .aspect(ICardView.Aspect.None)
                        .widthPercentage(0)
                        .addInit(new ICallback() {
                            @Override
                            public void callback(View v, Card card) {
                                CardView cardView = (CardView) v.findViewById(R.id.card_view);
                                // Compat padding is set only when the decor layout contains the
                                // card view.
                                if(cardView!=null)
                                    cardView.setUseCompatPadding(true);
                            }
                        });

                    filteredCards.add(card);
                }
            }
            //Only sort them if we have something
            if(!filteredCards.isEmpty()) {
                // Sorts ascending by state: with states 2 and 0 the difference is positive, so the
                // state 0 card comes first. Collections.sort is stable, so equal states keep their
                // DashBoard order.
                Collections.sort(filteredCards, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareStates((SummaryCard)o1, (SummaryCard)o2);
                    }

                    public int compareStates(SummaryCard o1, SummaryCard o2) {
                        return o1.getSummaryCardState().getState() - o2.getSummaryCardState().getState();
                    }
                });
            }
            return filteredCards;
        }

        /**
         * Combines the cards' toString hashes in order with the 31 multiplier that List.hashCode
         * uses; for two cards with string hashes a and b the result is 961 + 31a + b. The hash is
         * only stable if each card's toString is.
         */
        public int cardsHash() {
            int hashCode= 1;
            //Using the same method as AbstractList to build a hash
            for(SummaryCard card : cards){
                hashCode = 31*hashCode + card.toString().hashCode();
            }
            return hashCode;
        }
    }
}
