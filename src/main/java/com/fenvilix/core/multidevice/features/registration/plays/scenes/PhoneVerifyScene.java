/*
 * Builds a two-step phone registration play: a PhoneNumberFragment part followed by a
 * VerifyCodeFragment part, both portrait with no title and no page transition. Both parts carry
 * DeviceController's DeviceServiceExt extension, and only the code step also carries
 * PhoneFlowController's PhoneServiceExt. VerifyCompleteEvent routes a successful run to the scene
 * for the Success checkpoint and stops the player otherwise.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.PhoneNumberFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.VerifyCodeFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.PhoneFlowController;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * The PhoneVerifyScene shows fragments allowing a user to register using their phone
 * number. They will enter a phone number, then verify the SMS code sent to it.
 */
public class PhoneVerifyScene implements IPlay {

    public PhoneVerifyScene() { }

    @Override
    public Play getPlay(Context context) {
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder().fragment(PhoneNumberFragment.class, "Registration/VerifyDeviceScreen")
                        .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                        .backStack(true).extension(DeviceController.DeviceServiceExt.class).build())
                .addPart(PartBuilder.Builder().fragment(VerifyCodeFragment.class, "Registration/SMSCodeScreen")
                        .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                        .extension(DeviceController.DeviceServiceExt.class)
                        .extension(PhoneFlowController.PhoneServiceExt.class).build())
                .addEvent(VerifyCompleteEvent.class).build();
    }

    public static IPlay get() { return new PhoneVerifyScene(); }

    /**
     * When it completes, if successful, we are registered. Lets show the success scene.
     */
    public static class VerifyCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            // Success goes through player.nav().replace, while the other scenes here call
            // player.replace directly. Failure stops the player instead of finishing it.
            if(success) {
                player.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Success));
            } else {
                player.stop();
            }
        }
    }
}
