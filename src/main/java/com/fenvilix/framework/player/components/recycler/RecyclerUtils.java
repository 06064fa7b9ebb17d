/*
 * Reads and sets the span count for GridLayoutManager and StaggeredGridLayoutManager as if they
 * were one kind of layout, and tells whether a layout manager is one of the two.
 */
package com.fenvilix.framework.player.components.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerUtils {

    public static int getSpanCount(RecyclerView.LayoutManager lm) {
        // Other layout managers give -1; ItemDecoration asks for the count only after isGrid has
        // returned true.
        int spanSize = -1;

        if (lm instanceof GridLayoutManager) {
            spanSize = ((GridLayoutManager) lm).getSpanCount();
        }
        else if (lm instanceof StaggeredGridLayoutManager) {
            spanSize = ((StaggeredGridLayoutManager) lm).getSpanCount();
        }

        return spanSize;
    }

    public static void setSpanCount(RecyclerView.LayoutManager lm, int spanSize) {
        // Other layout managers are left unchanged.
        if (lm instanceof GridLayoutManager) {
            ((GridLayoutManager) lm).setSpanCount(spanSize);
        }
        else if (lm instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) lm).setSpanCount(spanSize);
        }
    }

    public static boolean isGrid(RecyclerView.LayoutManager lm) {
        return (lm instanceof GridLayoutManager || lm instanceof StaggeredGridLayoutManager);
    }

}
