package com.fenvilix.framework.player;

import android.text.TextUtils;

import com.fenvilix.framework.player.data.Config;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A running play: the part on screen and the positions that back returns to.
 */
public class Instance {

	public int position;
	public int startPosition;
	public boolean pageSelected;
	public boolean completeEventDone;
	public Stack<Integer> backstack = new Stack<>();
	private final Play play;

	public Instance(Play play) {
		this.play = play;
	}

	public int size() {
		return play.getParts().size();
	}

	/**
	 * Index of the first part with this name, or -1.
	 */
	public int find(String partName) {
		for (int i = 0; i < size(); i++) {
			if (TextUtils.equals(play.getParts().get(i).getName(), partName)) {
				return i;
			}
		}
		return -1;
	}

	public Part getPart() {
		return play.getParts().get(position);
	}

	public ArrayList<Part> getParts() {
		return play.getParts();
	}

	public Config getConfig() {
		return play.getConfig();
	}

	public String getScreenName() {
		return play.getScreenName();
	}
}
