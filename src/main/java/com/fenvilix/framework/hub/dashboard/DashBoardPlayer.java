package com.fenvilix.framework.hub.dashboard;

import android.content.Context;

import com.fenvilix.framework.hub.dashboard.plays.DashBoard;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;

/**
 * The player that shows the home dashboard; it has its own manifest entry.
 */
public class DashBoardPlayer extends PlayerActivity {

	public static void run(Context context) {
		run(context, new DashBoard().getPlay(context));
	}

	public static void run(Context context, Play play) {
		run(DashBoardPlayer.class, context, play);
	}
}
