package com.fenvilix.framework.player.interfaces;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;

public interface IPlay {
	Play getPlay(Context context);
}
