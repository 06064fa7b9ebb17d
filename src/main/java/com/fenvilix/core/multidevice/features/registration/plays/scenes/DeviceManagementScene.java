package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.ChooseDeviceFragment;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;

/**
 * Lets a signed-in user take over one of their devices, or add this one. Taking over ends with the
 * device's config read, and then home.
 */
public class DeviceManagementScene implements IPlay {

    public DeviceManagementScene() {}

    @Override
    public Play getPlay(Context context) {
        return PlayBuilder.Builder()
                .addPart(PartBuilder.Builder().fragment(ChooseDeviceFragment.class, "Registration/DeviceManagementScreen")
                        .title(null).orientation(Orientation.Portrait).transition(PagerTransition.None)
                        .extension(DeviceController.DeviceServiceExt.class)
                        .padActionBar(false).build())
                .actionBarColorRes(R.color.transparent).iconColorRes(R.color.black)
                .addEvent(DeviceManagementCompleteEvent.class).build();
    }

    public static IPlay get() { return new DeviceManagementScene(); }

    public static class DeviceManagementCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                Hub.getInstance(context).goHome();
                player.stop();
            } else {
                player.finish(true);
            }
        }
    }
}
