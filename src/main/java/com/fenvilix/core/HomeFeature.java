/*
 * Opens the dashboard screen by handing DashBoardPlayer a play built by DashBoardPlay; launch
 * reports success in every case.
 */
package com.fenvilix.core;

import android.content.Context;

import com.fenvilix.core.plugins.HockeyAppPlugin;
import com.fenvilix.features.base.HomeFeatureBase;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.dashboard.plays.DashBoard;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;

public class HomeFeature extends HomeFeatureBase {
	public HomeFeature(Context context) {
		super(context);
	}

	@Override
	public boolean launch(String... params) {
		DashBoardPlayer.run(DashBoardPlayer.class, context, new DashBoardPlay().getPlay(context));
		return true;
	}

	/********************************************************************************************
	Play Interfaces
	********************************************************************************************/
	public static class DashBoardPlay implements IPlay {
		@Override
		public Play getPlay(Context context) {
			PlayBuilder builder = PlayBuilder.Builder();

			// The base play from DashBoard supplies both the parts and the config that the new
			// play reuses.
			Play play = new DashBoard().getPlay(context);

			// REFRESH_KEY carries DashBoardPlay's own class, which is available to whatever reads
			// that param.
			builder.addParts(play)
					.setConfig(play.getConfig())
					.addParam("REFRESH_KEY", getClass());

			// The HockeyAppPlugin extension is attached only in hockey builds, not in plain debug
			// builds.
			if (HockeyAppUtils.isHockey(context)) {
				builder.addExtension(HockeyAppPlugin.class);
			}

			return builder.build();
		}
	}
}
