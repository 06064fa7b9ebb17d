/*
 * Builds a full-width Card that hosts a nested horizontal RecyclerView of a provider's cards. It
 * also offers helpers to add the standard ItemDecoration and to make a RecyclerView snap one item
 * per fling, like a pager.
 */
package com.fenvilix.framework.player.components.recycler;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;

public class RecyclerCard {

    public static Card getCard(Context context, ICardProvider provider) {
        return getCard(context, R.layout.card_recycler_view, provider);
    }

    /**
     * The provider is stored as the "CARDS" param and read back in the init callback, so the
     * callback uses whatever value that param holds when init runs.
     */
    public static Card getCard(Context context, int id, final ICardProvider provider) {
        return new Card(context, id)
            .aspect(ICardView.Aspect.None)
            .theme(Theme.THEME_NONE)
            .singleRow(true)
            .param("CARDS", provider)
            .addInit(new ICallback() {
                @Override
                public void callback(View view, Card card) {
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

                    // The layout manager and its settings are applied only while the view has no
                    // adapter yet. A new CardAdapter is created on every init, so it always picks
                    // up the card's current player.
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(card.getContext(), LinearLayoutManager.HORIZONTAL, false));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setItemViewCacheSize(10);
                    }

                    recyclerView.setAdapter(new CardAdapter(card.getPlayer(), (ICardProvider) card.getParam("CARDS")));
                }
            });
    }

    public static void stdDecorator(Context context, RecyclerView recyclerView) {
        recyclerView.addItemDecoration(new ItemDecoration(context));
    }

    public static void emulatePager(RecyclerView recyclerView) {
        // SnapHelper.attachToRecyclerView throws IllegalStateException if an OnFlingListener is
        // already set, so any existing listener is cleared first.
        recyclerView.setOnFlingListener(null);
        new LinearSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int targetPos = -1;
                View currentView = findSnapView(layoutManager);

                if (currentView != null) {
                    int currentPosition = layoutManager.getPosition(currentView);
                    if (layoutManager.canScrollHorizontally()) {
                        // Each fling moves exactly one item whatever its speed. When both axes can
                        // scroll, the vertical result below replaces this one.
                        targetPos = (velocityX < 0) ? currentPosition - 1 : currentPosition + 1;
                    }
                    if (layoutManager.canScrollVertically()) {
                        targetPos = (velocityY < 0) ? currentPosition - 1 : currentPosition + 1;
                    }

                    final int firstItem = 0;
                    final int lastItem = layoutManager.getItemCount() - 1;
                    // Keeps the target within the items. Example: with 5 items, a forward fling
                    // from position 4 gives 5, which is clamped to 4.
                    targetPos = Math.min(lastItem, Math.max(targetPos, firstItem));
                }

                // Stays -1 when no view is found to snap to; SnapHelper reads -1 as no target.
                return targetPos;
            }
        }.attachToRecyclerView(recyclerView);
    }
}
