package com.fenvilix.framework.player.interfaces;

public interface IPlayFragment {
	void attachPlayer(IPlayer player);

	void selected();

	void unSelected();

	boolean goBack();
}
