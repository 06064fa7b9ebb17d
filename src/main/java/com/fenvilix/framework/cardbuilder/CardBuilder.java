/*
 * Collects card views in order, dropping any Card whose evaluate predicates reject it; other
 * ICardView types, and cards with no predicates, are added as they are.
 */
package com.fenvilix.framework.cardbuilder;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.ArrayList;
import java.util.List;

public class CardBuilder {

    List<ICardView> views = new ArrayList<>();

    public CardBuilder add(ICardView card) {
        if (card != null) {
            if (card instanceof Card) {
                List<IEvaluate> filters = ((Card) card).getEvaluate();
                if (filters != null) {
                    // skip the card if any filter rejects it
                    for (IEvaluate filter : filters) {
                        // The first false ends the check, so later predicates are not run.
                        if (!filter.evaluate((Card) card))
                            return this;
                    }
                }
            }

            views.add(card);
        }

        return this;
    }

    public CardBuilder add(List<ICardView> list) {
        if (list != null) {
            for (ICardView card : list) {
                add(card);
            }
        }

        return this;
    }

    public List<ICardView> build() {
        // Returns the builder's own list, so later add calls also change the list already
        // returned.
        return views;
    }
}
