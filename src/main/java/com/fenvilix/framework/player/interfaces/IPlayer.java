package com.fenvilix.framework.player.interfaces;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.fenvilix.framework.hub.events.IEvents;
import com.fenvilix.framework.player.data.Config;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.ScratchPad;

/** What a part, card or extension may ask of the player that runs it. */
public interface IPlayer {
	INav nav();

	ScratchPad getScratchPad();

	Context getApplicationContext();

	void stop();

	void finish(boolean completed);

	void replace(Play play);

	void launch(Play play);

	void goNext();

	void goBack();

	void backStack(boolean backStack);

	AppCompatActivity getActivity();

	IEvents getEvents();

	Config getConfig();

	Part getPart();

	void refresh();

	PlayStats getPlayStats();

	/** Where the running play stands. */
	interface PlayStats {
		int getCurrentPosition();

		int getTotalParts();
	}
}
