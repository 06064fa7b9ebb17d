/*
 * Builds a single-part play for the screen-glass damage check. The part is the glass-selector
 * intro from IntroLauncher, titled from a resource, with action-bar back and padding enabled, plus
 * a completion event. The method returns null when the intro is unavailable, whether getIntro
 * returns null or throws NotAvailableException, which is only logged.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

public class GlassTestScene implements IPlay {


    /**
     * Builds a fresh play, or null, on each call.
     */
    public static Play get(Context context) {
       return new GlassTestScene().getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        Part glassSelector = null;
        Play returnPlay = null;
        try {
            glassSelector = IntroLauncher.getIntro(context,IntroType.DEVICE_GLASS_SELECTOR);
            if(glassSelector != null)
                playBuilder.addPart(glassSelector.title(context.getString(R.string.health_checker__screen_damage_title)).actionBarBack(true).padActionBar(true));
            // When the intro was null this check fails, so null comes back instead of an empty
            // play.
            if(playBuilder.hasParts()) {
                playBuilder.addEvent(GlassTestSceneCompleteEvent.class);
                returnPlay = playBuilder.build();
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }
        return returnPlay;


    }

    /**
     * On completion it sends a glass-test-complete broadcast through the application context and
     * completes navigation; otherwise it cancels.
     */
    public static class GlassTestSceneCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean isComplete) {
            if(isComplete)
            {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.GLASS_TEST_COMPLETE");
                Context appContext = context.getApplicationContext();
                appContext.sendBroadcast(intent);
                player.nav().complete();
            }
            else
            {
                player.nav().cancel();
            }
        }
    }
}
