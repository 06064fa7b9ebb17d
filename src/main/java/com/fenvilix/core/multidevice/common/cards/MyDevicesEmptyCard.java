/*
 * Creates the placeholder card for an empty My Devices list from the empty_mydevices_card layout,
 * with no aspect, an inset of 2 on each side, no theme and single-row placement.
 */
package com.fenvilix.core.multidevice.common.cards;

import android.content.Context;

import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;

public class MyDevicesEmptyCard
{

    public ICardView getEmptyCard(Context context )
    {
        return new Card<>(context, R.layout.empty_mydevices_card)
                .aspect(ICardView.Aspect.None)
                .inset(2,2,2,2)
                .theme(Theme.THEME_NONE)
                .singleRow(true);
    }
}
