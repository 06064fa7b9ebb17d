package com.fenvilix.framework.player.interfaces;

import android.support.v7.widget.RecyclerView;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.Serializable;

/** Supplies the cards of a card list on demand, and is told when they move or are dismissed. */
public interface ICardProvider extends Serializable {
	void init(IPlayer player, RecyclerView.Adapter adapter);

	void change(int span, int columnWidth);

	ICardView getCard(int position);

	int count();

	boolean onItemDismiss(int position);

	boolean onItemMove(int fromPosition, int toPosition);
}
