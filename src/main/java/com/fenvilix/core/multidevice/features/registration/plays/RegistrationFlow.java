/*
 * Keeps a persisted checkpoint for the registration flow and turns it into the play to launch.
 * Each run call reads the stored checkpoint and asks the hub for the matching Registration scene.
 * When a step yields nothing, run saves a fallback checkpoint and recurses: Start falls back to
 * Gateway, and Gateway to Home. Because get builds a new instance on every call, the saved
 * checkpoint is the only state kept between calls.
 */
package com.fenvilix.core.multidevice.features.registration.plays;

import android.content.Context;

import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.FeatureScene;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.IHub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.CompleteEvent;

import java.io.Serializable;

public class RegistrationFlow {
    //persisted checkpoint of the registration flow
    public StateAdapter<CheckPointState> stateAdapter;
    public Context context;
    public IHub hub;


    public static class CheckPointState implements Serializable {
        public CheckPoint checkPoint;
    }

    /**
     * The string is the scene name passed to hub.getScene; Start, Upsell and Home carry none, so
     * getSceneForCheckPoint returns null for them.
     */
    public enum CheckPoint {
        Start(null),
        Gateway("GATEWAY"),
        DeviceManagement("DEVICEMANAGEMENT"),
        Verify("PHONEVERIFY"),
        Login("LOGIN"),
        Success("REGSUCCESS"),
        Upsell(null),
        Home(null) ;

        String scene;
        CheckPoint(String scene) {
            this.scene = scene;
        }

        public String getScene() {
            return scene;
        }
    }

    /**
     * Saves the checkpoint first, so the run that follows and any later run both start from it.
     */
    public boolean run(CheckPoint checkPoint) {
        setState(checkPoint);
        return run();
    }

    public void setState(CheckPoint checkPoint) {
        // update next state
        CheckPointState state = new CheckPointState();
        state.checkPoint = checkPoint;
        stateAdapter.saveState(context, state);
    }

    /**
     * Returns true when a play was launched or home was opened, and false when the selected scene
     * has no parts.
     */
    public boolean run() {
        boolean launched = true;
        CheckPointState state = stateAdapter.getState(context);
        PlayBuilder builder = PlayBuilder.Builder();

        // Success has no case of its own, so a stored Success checkpoint falls through to default
        // and opens home.
        switch(state.checkPoint) {
            case Start:
                builder.play(FeatureScene.get().getPlay(context));
                if(builder.hasParts()){

                }else {
                    // Recursion goes through run(CheckPoint), so the fallback is saved as well. If
                    // there is no feature play and no gateway scene, the chain goes Start, then
                    // Gateway, then Home, and the stored checkpoint ends as Home.
                    return run(CheckPoint.Gateway);
                }
                break;
            case Gateway:
                // An empty gateway scene means there is no menu to show, so the flow saves Home
                // and opens it.
                builder.play(hub.getScene("Registration", "GATEWAY"));
                if(builder.hasParts()){

                }else {
                    //launch home if no menu launched
                    return run(CheckPoint.Home);
                }

                break;
            case DeviceManagement:
                builder.play(hub.getScene("Registration", "DEVICEMANAGEMENT"));
                break;
            case Verify:
                builder.play(hub.getScene("Registration", "PHONEVERIFY"));
                break;
            case Login:
                builder.play(hub.getScene("Registration", "LOGIN"));
                break;
            // Only registered users proceed to phone verification from here; others are sent back
            // to Gateway.
            case Upsell:
                RegSettings regSettings = new RegSettings(context);
                if(regSettings.getRegistered()) {
                    //if no upsell just update state and launch phoneverify
                    builder.play(hub.getScene("Registration", "PHONEVERIFY"));
                    // Replaces the builder's events so the play's completion is signalled by
                    // CompleteEvent.
                    builder.clearEvents().addEvent(CompleteEvent.class);
                }else {
                    //not registered - go back to gateway
                    return run(CheckPoint.Gateway);
                }
                break;
            // Home returns before the launch step below, because goHome does the navigation
            // itself.
            case Home:
            default:
                hub.goHome();
                return launched;
        }

        // DeviceManagement, Verify and Login return false here when the hub's scene has no parts.
        if(builder.hasParts()){
            launch(context, builder.build());
        }else {
            launched = false;
        }

        return launched;
    }

    /**
     * Saves the checkpoint as a side effect even though nothing is launched, so a later run()
     * resumes at this checkpoint.
     */
    public Play getSceneForCheckPoint(CheckPoint checkPoint) {
        setState(checkPoint);
        Play scene = null;
        if(checkPoint.getScene() != null) {
            scene = hub.getScene("Registration", checkPoint.getScene());
        }
        return scene;
    }

    /**
     * On first use no state is stored, so Start is saved; after that, constructing the flow never
     * changes the saved checkpoint.
     */
    public RegistrationFlow(Context context) {
        this.context = context;
        this.stateAdapter = new StateAdapter<>(context, CheckPointState.class, "Checkpoint");
        this.hub = Hub.getInstance(context);
        // check for first run
        CheckPointState state = stateAdapter.getState(context);
        if(state == null) {
            setState(CheckPoint.Start);
        }
    }

    public void launch(Context context, Play play) {
        PlayerActivity.run(context, play);
    }

    /**
     * Each call reads settings and state afresh, because no instance is cached.
     */
    public static RegistrationFlow get(Context context) {
        return new RegistrationFlow(context);
    }
}
