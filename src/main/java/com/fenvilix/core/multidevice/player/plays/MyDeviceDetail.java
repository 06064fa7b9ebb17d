/*
 * Builds the detail play for one device: dto stores the device, and getPlay builds a single
 * card-fragment part holding the device action card. That part is titled with the device name,
 * shows a back arrow, uses DeviceDetailPlugin and carries the device under DEVICE. dto must be
 * called before getPlay, or no play is built.
 */
package com.fenvilix.core.multidevice.player.plays;

import android.content.Context;

import com.fenvilix.core.multidevice.player.cards.DeviceActions;
import com.fenvilix.core.multidevice.player.plugins.DeviceDetailPlugin;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;

import java.util.List;

public class MyDeviceDetail implements IPlay {

    /**
     * Key under which the device is passed as a part parameter.
     */
    public static final String DEVICE = "DEVICE";

    Device device;

    /**
     * Returns this so calls chain, as in new MyDeviceDetail().dto(device).getPlay(context).
     */
    public MyDeviceDetail dto(Device device) {
        this.device = device;

        return this;
    }

    @Override
    public Play getPlay(Context context) {
        return getDevicePlay();
    }

    protected Play getDevicePlay() {
        // Returns null when dto was never called or was given null.
        if (device == null)
            return null;

        PlayBuilder builder = PlayBuilder.Builder();

        builder.addPart(
                PartBuilder.Builder()
                        .add(CardFragment.class)
                        .param("CARDS", getCards())
                        .param(DEVICE, device)
                        .title(device.name)
                        .actionBarBack(true)
                        .padActionBar(false)
                        .extension(DeviceDetailPlugin.class)
                        .build());
        // The action bar colour for this play is the transparent colour resource.
        builder.actionBarColorRes(R.color.transparent);

        return builder.build();
    }

    protected ICards getCards() {
        return new ICards() {

            @Override
            public List<ICardView> getCards(Context context) {
                // The device field is read when getCards runs, so a later dto call changes which
                // device the action card targets.
                return new CardBuilder()
                        .add(new DeviceActions().getCard(context, device))
                        .build();
            }

        };
    }

}
