package com.fenvilix.framework.player.interfaces;

import com.fenvilix.framework.player.data.Play;

/** Navigation between the parts of a play and between the plays on the player's stack. */
public interface INav {
	INavStack getStack();

	INav goBack();

	INav goNext();

	boolean goPart(String name);

	INav backStack(boolean backstack);

	INav refresh();

	void complete();

	void cancel();

	void shutDown();

	INav replace(Play play);

	boolean isClosing();

	INav launch(Play play);

	interface INavStack {
		int stackCount();

		INav pop();

		INav pop(boolean resetParts);

		INav first();
	}
}
