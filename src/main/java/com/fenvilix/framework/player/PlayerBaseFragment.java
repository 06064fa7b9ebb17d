package com.fenvilix.framework.player;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Base of the fragments a play shows: holds the player and is told when its page is selected.
 */
public class PlayerBaseFragment extends Fragment implements IPlayFragment {

	protected Context context;
	private IPlayer player;
	private boolean selected;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	public IPlayer getPlayer() {
		return player;
	}

	@Override
	public void attachPlayer(IPlayer player) {
		this.player = player;
	}

	/**
	 * The player's scratch pad, or null before a player is attached.
	 */
	public ScratchPad getScratchPad() {
		return player == null ? null : player.getScratchPad();
	}

	/**
	 * True between selected() and unSelected(): the part is the one on screen.
	 */
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void selected() {
		selected = true;
	}

	@Override
	public void unSelected() {
		selected = false;
	}

	/**
	 * True lets the player go back; false keeps the part on screen.
	 */
	@Override
	public boolean goBack() {
		return true;
	}
}
