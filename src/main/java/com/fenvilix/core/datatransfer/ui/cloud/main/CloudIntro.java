/*
 * Provides the one-time cloud backup introduction as a play of two intro cards, shown only while
 * the settings' cloud intro flag is set. When the intro is completed, IntroComplete clears the
 * flag. If an auth code is still needed, IntroComplete swaps the running play for an
 * authentication play, whose handler AuthComplete opens the cloud transfer feature; otherwise it
 * opens the feature directly. An intro left unfinished keeps the flag set and just stops the
 * player.
 */
package com.fenvilix.core.datatransfer.ui.cloud.main;

import android.content.Context;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.CloudTransferFeature;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.ui.cloud.auth.Authenticate;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.intro.IntroCard;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;

public class CloudIntro implements IPlay {

    public static IPlay get() {
        return new CloudIntro();
    }

    @Override
    public Play getPlay(Context context) {
        CtxSettingsAdapter settings = new CtxSettingsAdapter(context);
        // A null result means there is no intro to show; CloudTransfer relies on this through its
        // hasParts check.
        if (!settings.isCloudIntro())
            return null;

        Intro cloudIntro = Intro.Builder(context);

        cloudIntro.add(IntroCard.Builder(context)
                .title(context.getString(R.string.ctx__cloud_intro1_header))
                .icon(FontAwesome.Icon.faw_cloud)
                .body(context.getString(R.string.ctx__cloud_intro1_body))
                .build())
                .add(IntroCard.Builder(context)
                        .title(context.getString(R.string.ctx__cloud_intro2_header))
                        .icon(FontAwesome.Icon.faw_cogs)
                        .body(context.getString(R.string.ctx__cloud_intro2_body))
                        .build());

        // The completion handler is given as a class, so it holds no state and builds its settings
        // from the context it receives.
        return cloudIntro
                .screenName(CloudTransferFeature.ID + "/Intro")
                .build(IntroComplete.class);
    }

    public static class IntroComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean wasCompleted) {
            // If the intro was not completed, the flag stays set and the player only stops, so the
            // intro can be shown again later.
            if (wasCompleted) {
                CtxSettingsAdapter settings = new CtxSettingsAdapter(context);
                // The flag is cleared before the auth step starts, so an unfinished authentication
                // does not bring the intro back.
                settings.setCloudIntro(false);
                if (CloudAuth.needsAuthCode(context)) {
                    PlayBuilder play = new PlayBuilder();
                    play.play(Authenticate.get(context))
                            .addEvent(AuthComplete.class);
                    // If Authenticate yields no parts, the code falls through and launches the
                    // feature directly.
                    if (play.hasParts()) {
                        player.replace(play.build());
                        // Returning here skips player.stop, so the replacement authentication play
                        // keeps running.
                        return;
                    }
                }
                Hub.getInstance(context).launch(CloudTransferFeature.ID);
            }
            player.stop();
        }
    }

    public static class AuthComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean wasCompleted) {
            // The feature opens whether or not authentication was completed.
            Hub.getInstance(context).launch(CloudTransferFeature.ID);
            player.stop();
        }
    }
}
