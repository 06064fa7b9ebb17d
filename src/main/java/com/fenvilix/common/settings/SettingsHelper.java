package com.fenvilix.common.settings;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.settings.fragments.SettingsCompatFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;

/**
 * Opens the settings screen: every enabled feature's settings in one part.
 */
public class SettingsHelper {

    public void launch(Context context) {
        PlayerActivity.run(context, PlayBuilder.Builder()
                .title(context.getString(R.string.common__settings))
                .addPart(PartBuilder.Builder().fragment(SettingsCompatFragment.class, "Settings")
                        .actionBarClose(true)
                        .transition(PagerTransition.None)
                        .build())
                .build());
    }
}
