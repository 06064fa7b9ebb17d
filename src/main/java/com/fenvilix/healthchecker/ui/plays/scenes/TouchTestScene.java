/*
 * Builds a single-part play for the touch-screen test. The part is the touch intro from
 * IntroLauncher, titled from a resource with action-bar back enabled, plus a completion event. The
 * method returns null if IntroLauncher throws NotAvailableException, which is only logged.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

public class TouchTestScene implements IPlay {


    public static Play get(Context context) {
       return new TouchTestScene().getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        Play returnPlay = null;
        try {
            // title is called directly on the result, so getIntro must either return a part or
            // throw here.
            playBuilder.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_TOUCH).
                    title(context.getString(R.string.health_checker__touch_screen_test_title))
                    .actionBarBack(true));
            if(playBuilder.hasParts()) {
                playBuilder.addEvent(TouchTestSceneCompleteEvent.class);
                returnPlay = playBuilder.build();
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        return returnPlay;


    }


    /**
     * On completion it sends a touch-test-complete broadcast through the application context and
     * completes navigation; otherwise it cancels.
     */
    public static class TouchTestSceneCompleteEvent implements ICompleteEvent{


        @Override
        public void onEvent(Context context, IPlayer player, boolean isComplete) {
            if(isComplete)
            {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.TOUCH_TEST_COMPLETE");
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
