/*
 * Builds a play of the volume-up, volume-down, power and home button tests, each fetched from
 * TestLauncher, plus a completion event that broadcasts a button-tests-complete intent. It returns
 * null when no parts were added, which AllTestsScene checks for.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;

public class ButtonTestsScene  implements IPlay {
    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        Play playToAdd = null;
        // All four lookups share one try, so a NotAvailableException drops that test and every
        // later one. For example, if the power test is unavailable, volume up and volume down are
        // kept and the home test is never requested.
        try {
            playToAdd = TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP);
            playBuilder.addParts(playToAdd);
            playToAdd = TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN);
            playBuilder.addParts(playToAdd);
            playToAdd = TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER);
            playBuilder.addParts(playToAdd);
            playToAdd = TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME);
            playBuilder.addParts(playToAdd);
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }
        Play playsToShow = null;
        // The event is attached only when at least one part exists; otherwise null is returned
        // instead of an empty play.
        if(playBuilder.hasParts()) {
            playBuilder.addEvent(ButtonTestsCompleteEvent.class);
            playsToShow = playBuilder.build();
        }

            return playsToShow;
    }

    /**
     * With isComplete true it broadcasts through the application context and completes navigation;
     * with false it cancels.
     */
    public static class ButtonTestsCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean isComplete) {
            if(isComplete)
            {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.BUTTON_TESTS_COMPLETE");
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

    public static Play get(Context context) {
        return new ButtonTestsScene().getPlay(context);
    }
}
