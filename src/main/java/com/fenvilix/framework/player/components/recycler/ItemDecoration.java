/*
 * Sets the spacing around each card from the card's own Inset, or from the default Inset when the
 * card has none. In a linear list every card gets its top, right and bottom inset, and only the
 * first card also gets its left. In a grid the code replays the placement of every earlier card to
 * find this card's column, then splits the horizontal insets so the columns end up the same width.
 */
package com.fenvilix.framework.player.components.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;

public class ItemDecoration extends RecyclerView.ItemDecoration {

    private Inset defaultInset;

    public ItemDecoration(Context context) {
        defaultInset = Inset.getDefault(context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int position = parent.getChildAdapterPosition(view);

        if (position >= 0) {
            // The cast assumes the RecyclerView uses a CardAdapter.
            CardAdapter adapter = (CardAdapter) parent.getAdapter();
            ICardView card = adapter.getCardView(position);

            if (!RecyclerUtils.isGrid(lm)) {
                Inset inset = card.getInset();

                if (inset == null) {
                    inset = defaultInset;
                }

                outRect.top = inset.getTop();
                outRect.left = (position == 0) ? inset.getLeft() : 0;
                outRect.right = inset.getRight();
                outRect.bottom = inset.getBottom();
            }
            else {
                int spans = 0;
                int spanSize = RecyclerUtils.getSpanCount(lm);

                for (int i = 0; i < position; i++) {
                    ICardView pCard = adapter.getCardView(i);
                    // A single-row card first pads to the start of the next row and then takes a
                    // whole row. Example: with 3 spans and spans at 4, the padding is (3-1)%3 = 2,
                    // giving 6, and adding the row of 3 gives 9.
                    spans += pCard.getSingleRow() ? (spanSize - spans % spanSize) % spanSize + spanSize : 1;
                }

                if (card.getSingleRow()) {
                    // A single-row card always starts at a row boundary, so its own padding is
                    // added before its column is taken.
                    spans += (spanSize - spans % spanSize) % spanSize;
                }

                int spanIndex = spans % spanSize;
                Inset inset = card.getInset();

                if (inset == null) {
                    inset = defaultInset;
                }

                // Example with 2 spans and left and right insets of 16: column 0 gets left 16 and
                // right 8, and column 1 gets left 8 and right 16, so both columns lose 24 pixels.
                outRect.left = inset.getLeft() - ((inset.getLeft() * spanIndex) / spanSize);
                outRect.right = (inset.getRight() * (spanIndex + (card.getSingleRow() ? spanSize : 1))) / spanSize;

                // spans below spanSize means no row has been filled yet, so the card is on the
                // first row.
                if (spans < spanSize) {
                    // only give the top value if on the first row
                    outRect.top = inset.getTop();
                }

                outRect.bottom = inset.getBottom();
            }
        }
    }
}
