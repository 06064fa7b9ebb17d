package com.fenvilix.healthchecker.session.callbacks;

/**
 * Clicks on an evaluation row and on its chevron, by position in the list.
 */
public interface ItemClickListener {
    void onItemClicked(int position);

    void onChevronClicked(int position);
}
