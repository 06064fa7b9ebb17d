/*
 * Builds the login screen play and routes the user once login finishes. getPlay always returns one
 * LogInFragment part with AccountServiceExt, a transparent action bar, black icons and a back
 * arrow. LoginCompleteEvent checks the stored tag code and the local device table to choose
 * between going home, phone verification and device management.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.core.multidevice.features.registration.fragments.LogInFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;

public class LogInScene implements IPlay {
    public LogInScene() {}

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = PlayBuilder.Builder()
                .addPart(PartBuilder.Builder().fragment(LogInFragment.class, "Registration/LoginScreen")
                        .title(null).transition(PagerTransition.None)
                        .extension(AccountController.AccountServiceExt.class)
                        .actionBarBack(true).padActionBar(false).build())
                .actionBarColorRes(R.color.transparent).iconColorRes(R.color.black);
        builder.addEvent(LoginCompleteEvent.class);
        return builder.build();
    }

    public static IPlay get() { return new LogInScene(); }

    public static class LoginCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            // On success three outcomes are checked in order. If this device's tag code already
            // has a stored device, go home. If no devices are stored at all, verify. Otherwise
            // devices exist but not this one, so go to device management.
            if(success) {
                String tagcode = Hub.getSettings(context).getTagCode();
                DeviceDao deviceDao = new DeviceDao(context);
                // isEmpty covers null as well as "", and it short-circuits so getDevice is never
                // called without a tag code.
                if(!TextUtils.isEmpty(tagcode) && deviceDao.getDevice(tagcode) != null) {
                    Hub.getInstance(context).goHome();
                    player.stop();
                } else if(deviceDao.getDevices(0).isEmpty()) {
                    player.replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Verify));
                } else {
                    player.replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.DeviceManagement));
                }
            } else {
                // A failed login finishes the player rather than falling back to another scene.
                player.finish(true);
            }
        }
    }
}
