/*
 * Diagnostics variant of the registration flow. run reads the saved checkpoint and, at Start,
 * launches the FEATUREINTROSCENE play from the Registration scenes. It falls back to the Home
 * checkpoint when that play yields no parts.
 */
package com.fenvilix.diagnostics.features.registration.plays;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;

public class RegistrationFlow extends com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow {
    public RegistrationFlow(Context context) {
        super(context);
    }

    @Override
    public boolean run() {
        boolean executed = true;
        CheckPointState checkPointState = stateAdapter.getState(context);
        PlayBuilder playBuilder = PlayBuilder.Builder();
        // Any checkpoint other than Start sends the hub home and still returns true.
        switch (checkPointState.checkPoint) {
            case Start:
                Play play = Hub.getInstance(context).getScene("Registration", "FEATUREINTROSCENE");
                playBuilder.play(play);

                // An empty builder means the intro scene had nothing to show. The flow moves on to
                // Home and returns that run's result.
                if (!playBuilder.hasParts()) {
                    executed = run(CheckPoint.Home);
                } else {
                    if (playBuilder.hasParts()) {
                        launch(context, playBuilder.build());
                    } else {
                        executed = false;
                    }
                }
                break;
            default:
                hub.goHome();
                break;
        }

        return executed;
    }

    /**
     * Creates a fresh flow on each call; nothing is cached.
     */
    public static RegistrationFlow get(Context context) {
        return new RegistrationFlow(context);
    }
}
