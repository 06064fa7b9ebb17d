/*
 * Supplies the cloud panel's cards to a RecyclerView adapter. init builds a status card followed
 * by one content card per entry of the shared ContentCollection, and getCard and count serve that
 * list by position. change switches the content cards between a full and a small layout by width,
 * then has the adapter redraw. init must run before any other call, since it sets the list,
 * context and adapter they use.
 */
package com.fenvilix.core.datatransfer.ui.cloud.main.panel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.ui.cloud.main.panel.cards.PanelContentCard;
import com.fenvilix.core.datatransfer.ui.cloud.main.panel.cards.PanelStatusCard;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class PanelCardProvider implements ICardProvider
{
	/**
	 * Index 0 is always the status card, and indexes 1 onward follow the collection's iteration
	 * order, so count is one more than the number of contents.
	 */
	private transient List<Card> cards;
	private transient Context context;
	private transient RecyclerView.Adapter adapter;


	@Override
	public void init(IPlayer player, RecyclerView.Adapter adapter)
	{
		ContentCollection contents = Ioc.getInstance().get(ContentCollection.class);
		
		this.adapter  = adapter;
		this.context = player.getApplicationContext();
		this.cards = new ArrayList<Card>();
		
		// Status card
		this.cards.add(new PanelStatusCard().getCard(this.context));
		
		// Add the different content cards
		for (IContent content : contents.getContents().values())
		{
			this.cards.add(new PanelContentCard().getCard(this.context, content.getContentType(), R.layout.card_cloud_panel_content));;
		}
	}
	
	
	@Override
	public ICardView getCard(int index)
	{
		return this.cards.get(index);
	}

	
	@Override
	public int count()
	{
		return this.cards.size();
	}

	
	@Override
	public void change(int line, int width)
	{
		// Set card size
		int layout = width > DimensionUtils.toPx(this.context, 300) ? R.layout.card_cloud_panel_content : R.layout.card_cloud_panel_content_small;

		for (Card card : this.cards)
		{
			if (this.isContentCard(card))
			{
				card.layout(layout);
			}
		}

		// Signal the adapter so it refreshes properly
		this.adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public boolean onItemDismiss(int position)
	{
		return false;
	}
	
	
	@Override
	public boolean onItemMove(int fromPosition, int toPosition)
	{
		return false;
	}
	
	
	/**
	 * Content cards are recognised by their current layout id, so the status card, built with its
	 * own layout, is never resized by change.
	 */
	private boolean isContentCard(Card card)
	{
		return card.getLayoutId() == R.layout.card_cloud_panel_content_small || card.getLayoutId() == R.layout.card_cloud_panel_content;
	}
}
