/*
 * Builds one play that chains the glass, touch and button test parts in the order given by the
 * testOrder string-array resource, and ends it with a completion event. Duplicate names keep their
 * first position and unknown names are skipped. A test whose intro or play can't be obtained is
 * left out, so the play may have fewer parts than names, or none. On completion the event
 * broadcasts a tests-complete intent and completes navigation; on cancellation it cancels
 * navigation.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AllTestsScene implements IPlay {


    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.addParts(getOrderedTestParts(context));
        playBuilder.clearEvents().addEvent(AllTestsSceneCompleteEvent.class);
        return playBuilder.build();
    }

    private ArrayList<Part> getOrderedTestParts(Context context) {
        String[] allTests = context.getResources().getStringArray(R.array.testOrder);
        // The LinkedHashSet removes duplicates and keeps first-seen order; for example,
        // {TouchTest, GlassTest, TouchTest} yields TouchTest then GlassTest.
        Set<String> setItems = new LinkedHashSet<>();
        Collections.addAll(setItems,allTests);
        PartListBuilder partListBuilder = new PartListBuilder();
        for (String testName: setItems) {
            switch (testName){
                case "GlassTest":
                    Part glassSelector = null;
                    try {
                        // NotAvailableException is only logged and leaves glassSelector null, so
                        // the glass test is skipped.
                        glassSelector = IntroLauncher.getIntro(context,IntroType.DEVICE_GLASS_SELECTOR);
                    } catch (NotAvailableException e) {
                        e.printStackTrace();
                    }
                    if(glassSelector != null)
                        partListBuilder.add(glassSelector.title(context.getString(R.string.health_checker__screen_damage_title)).actionBarBack(true).padActionBar(true));
                    break;
                case "TouchTest":
                    Part touchTest = null;
                    try {
                        touchTest = IntroLauncher.getIntro(context, IntroType.DEVICE_TOUCH);
                    } catch (NotAvailableException e) {
                        e.printStackTrace();
                    }
                    if (touchTest != null)
                        partListBuilder.add(touchTest.title(context.getString(R.string.health_checker__touch_screen_test_title)).actionBarBack(true));
                    break;
                case "ButtonTest":
                    // ButtonTestsScene returns null when none of its button tests are available;
                    // otherwise only its parts are taken, not the Play itself.
                    Play plays = ButtonTestsScene.get(context);
                    if(plays != null)
                        partListBuilder.add(plays.getParts());
                    break;
                default:
                    break;
            }
        }
        return  partListBuilder.build();
    }

    /**
     * With isComplete true it broadcasts through the application context and then completes
     * navigation; with false it cancels.
     */
    public static class AllTestsSceneCompleteEvent implements ICompleteEvent{

        @Override
        public void onEvent(Context context, IPlayer player, boolean isComplete) {
            if (isComplete) {

                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.TESTS_COMPLETE");
                Context appContext = context.getApplicationContext();
                appContext.sendBroadcast(intent);

                player.nav().complete();

            } else {
                player.nav().cancel();
            }
        }
    }

    /**
     * Builds a fresh play on each call.
     */
    public static Play get(Context context) {

        return new AllTestsScene().getPlay(context);
    }

}
