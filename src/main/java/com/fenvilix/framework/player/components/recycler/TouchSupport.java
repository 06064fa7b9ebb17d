/*
 * Lets the user reorder cards by dragging them through an ItemTouchHelper. Each move goes to the
 * adapter's provider first, and the adapter is told about the move only when the provider accepts
 * it. swap performs the list reordering that CardProviderWrapper uses for moves.
 */
package com.fenvilix.framework.player.components.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.fenvilix.framework.player.interfaces.ICardProvider;

import java.util.Collections;
import java.util.List;

public class TouchSupport {

    public static void setDragSupport(RecyclerView recyclerView) {
        // Configure dragging in all directions, no swiping
        ItemTouchHelper.SimpleCallback ith = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                boolean rv = false;
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                // The cast assumes the RecyclerView uses a CardAdapter.
                CardAdapter adapter = (CardAdapter) recyclerView.getAdapter();
                ICardProvider provider = adapter.getProvider();

                if (provider.onItemMove(fromPosition, toPosition)) {
                    // The adapter is notified only after the provider has reordered its data, so
                    // positions stay in step.
                    recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
                    rv = true;
                }

                return rv;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(ith);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Moves one element to a new index by swapping it one step at a time. Example: [A,B,C,D] moved
     * from 0 to 2 becomes [B,C,A,D]. Equal indices leave the list unchanged.
     */
    public static void swap(int firstIndex, int secondIndex, List<?> array) {
        // do the slide right
        if (firstIndex < secondIndex) {
            for (int i = firstIndex; i < secondIndex; i++) {
                Collections.swap(array, i, i + 1);
            }
        }
        // else do the slide left
        else {
            for (int i = firstIndex; i > secondIndex; i--) {
                Collections.swap(array, i, i - 1);
            }
        }
    }
}
