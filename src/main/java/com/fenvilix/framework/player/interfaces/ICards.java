package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.Serializable;
import java.util.List;

public interface ICards extends Serializable {
	List<ICardView> getCards(Context context);
}
