/*
 * Builds the My Activity pager card that shows the sorted summary cards in a horizontal recycler
 * with a circle page indicator. getCard returns null when there are no summary cards. Otherwise it
 * wires a SummaryProvider into a RecyclerCard and attaches a WifiCheckTask, which requests a
 * redraw when Wi-Fi availability changes. Its init callback restores the last page from the
 * player's ScratchPad and then saves the page on every scroll state change, together with a hash
 * of the provider's cards so a stale position is not applied to a different card set.
 */
package com.fenvilix.core.multidevice.common.cards;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilix.core.multidevice.player.plays.MyDashBoard;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.hub.Hub;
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
import com.fenvilix.healthchecker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ActivityCards
{

    /**
     * Polls Wi-Fi availability and raises an IRedrawEvent only when the value differs from the
     * last one seen. Unchanged polls do nothing.
     */
    public static class WifiCheckTask implements ICardTask {
        Boolean state;

        public WifiCheckTask(Context c)
        {
            // The baseline is captured at construction, so the first refresh triggers a redraw
            // only if availability changed since the card was built.
            state = PermissionHelper.isWifiAvailable(c);
        }

        @Override
        public Object compute(Context context) {

            // No data is computed; the task exists only for its refresh side effect.
            return null;
        }

        @Override
        public void refresh(Context context, View v, Object info)
        {
            boolean currentState = PermissionHelper.isWifiAvailable(context);
            if (currentState != state)
            {
               state = currentState;
               Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
            }
        }
    }

    /**
     *  Pager card holding the summary cards shown in My Activity.
     *
     * @param context
     * @return the card, or null when there are no summary cards
     */
    public static Card getCard(final Context context) {

        // The summary cards are fetched here only to test for emptiness; SummaryProvider fetches
        // them again in init.
        List<ICardView> cardViewList = MyDashBoard.getAllSummaryCards().getCards(context);
        if (cardViewList.size() == 0) // no summary cards to show in My Activity
            return null;

        // The Wi-Fi task is registered with 5000 as its interval argument.
        return RecyclerCard.getCard(context, new SummaryProvider())
                    .task(new WifiCheckTask(context), 5000)
                    .addInit(new ICallback() {

                    @Override
                    public void callback(View v, final Card card)
                    {
                        final CircleIndicator indicator = (CircleIndicator) v.findViewById(R.id.circle_indicator);
                        final RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.recyclerView);

                        // The setup is skipped quietly if the layout lacks either view or the
                        // adapter has not been attached yet.
                        if (recyclerView == null || indicator == null)
                            return;

                        if (recyclerView.getAdapter() == null)
                            return;

                        final int itemCount = recyclerView.getAdapter().getItemCount();

                        // With zero or one card, the indicator is hidden with INVISIBLE, so it
                        // still keeps its layout space.
                        if ( itemCount < 2)
                        {
                            indicator.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            // Sets up indicator
                            indicator.setCount(itemCount);
                            indicator.setRadius(10);
                            indicator.setVisibility(View.VISIBLE);

                            ScratchPad sp = card.getPlayer().getScratchPad();
                            // In this code the position and hash keys are always written together
                            // in the scroll listener below, so checking one key is enough before
                            // reading both.
                            if (sp.containsKey("ACTIVITY_CURRENT_POS")) //activity card exists and has a spot
                            {
                                int ap = (int) sp.get("ACTIVITY_CURRENT_POS");

                                //ensure hash is correct
                                CardAdapter adapter = (CardAdapter)recyclerView.getAdapter();
                                SummaryProvider provider = (SummaryProvider)adapter.getProvider();
                                int hash = (int) sp.get("ACTIVITY_CURRENT_POS_HASH");
                                // The saved page is restored only if it is still in range and the
                                // cards hash the same. For example, a saved page 3 with only 3
                                // cards now (indices 0 to 2) is ignored.
                                if (ap < itemCount && hash == provider.getHash())
                                {
                                    recyclerView.scrollToPosition(ap);
                                    indicator.setCurrent(ap);
                                }
                            }

                            RecyclerCard.emulatePager(recyclerView);

                            // Handles scroll change for indicator
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                                    LinearLayoutManager llm = ((LinearLayoutManager) recyclerView.getLayoutManager());
                                    // This assumes a LinearLayoutManager. The last visible
                                    // position is taken as the current page, which matches the
                                    // pager showing one card at a time.
                                    int pos = llm.findLastVisibleItemPosition();
                                    indicator.setCurrent(pos);

                                    IPlayer player = card.getPlayer();
                                    if (player != null)
                                    {
                                        ScratchPad sp = player.getScratchPad();

                                        //Storing hash to make sure scroll state is for the right provider
                                        CardAdapter adapter = (CardAdapter)recyclerView.getAdapter();
                                        SummaryProvider provider = (SummaryProvider)adapter.getProvider();
                                        sp.put("ACTIVITY_CURRENT_POS", pos);
                                        sp.put("ACTIVITY_CURRENT_POS_HASH", provider.getHash());
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Supplies the summary cards to the recycler. init must run before count or getCard, because
     * cards stays null until then.
     */
    private static class SummaryProvider implements ICardProvider
    {
        List<SummaryCard> cards;

        @Override
        public void init(IPlayer player, RecyclerView.Adapter adapter)
        {
            Context context = player.getApplicationContext();
            cards = getTemplates(context);
        }

        @Override
        public ICardView getCard(int i)
        {
            return cards.get(i);
        }

        @Override
        public int count() {
            return cards.size();
        }

        @Override
        public void change(int columns, int columnWidth)
        {

        }

        /**
         * Returning false means dismissing a card by swipe is not supported.
         */
        @Override
        public boolean onItemDismiss(int position)
        {
            return false;
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition)
        {
            // Swapping reorders cards, which changes getHash, so a previously saved scroll
            // position stops matching after a move.
            TouchSupport.swap(fromPosition, toPosition, cards);
            return true;
        }

        /**
         * Keeps only SummaryCard instances and restyles each with the activity decor layout, no
         * aspect and a width percentage of 0. It then sorts them by ascending summary state value.
         */
        List<SummaryCard> getTemplates(Context context)
        {
            List<ICardView> cards = MyDashBoard.getAllSummaryCards().getCards(context);
            List<SummaryCard> summaryCardsList = new ArrayList<>();

            for (int i=0; i<cards.size(); i++)
            {
                ICardView cardView = cards.get(i);

                if (!(cardView instanceof SummaryCard))
                    continue;

                SummaryCard summaryCard = (SummaryCard) cardView;
                summaryCard.decor(R.layout.activity_card_decor)
                        .aspect(ICardView.Aspect.None)
                        .widthPercentage(0)
                        .addInit(new ICallback() {
                            @Override
                            public void callback(View view, Card card) {
                                CardView cardView = (CardView)view.findViewById(com.fenvilix.core.diagnostics.R.id.card_view);
                                if (cardView != null)
                                    cardView.setUseCompatPadding(true);
                            }
                        });
                summaryCardsList.add(summaryCard);
            }

            if (!summaryCardsList.isEmpty()) //sort cards by summary card state
            {
                Collections.sort(summaryCardsList, new Comparator<SummaryCard>() {
                    @Override
                    public int compare(SummaryCard s1, SummaryCard s2)
                    {
                        // Subtracting the state values orders lower states first; Collections.sort
                        // is stable, so cards with equal states keep their source order.
                        return s1.getSummaryCardState().getState() - s2.getSummaryCardState().getState();
                    }
                });
            }

            return summaryCardsList;
        }

        public int getHash()
        {
			// The hash is order-sensitive and uses 31 as the multiplier; int overflow wraps. An
			// empty list gives 1. Two cards whose strings hash to a and b give (31 + a) * 31 + b,
			// that is 961 + 31a + b. The result depends on each card's toString, so it matches
			// only when those strings and their order match.
			int hash = 1;
			for (SummaryCard s: cards)
			{
				hash = 31 * hash +  s.toString().hashCode();
			}
			return hash;
        }
    }

}
