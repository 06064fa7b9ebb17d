/*
 * Shows one folder card per known device and puts the card for the local device first. init loads
 * the device list and reads the local tagCode from the settings. It then builds a single
 * DeviceFolderCard template. getCard reuses that one template for every position, rebinding its
 * "data" param and switching between a large and a small layout. init must run before count or
 * getCard, since dataSet, myTagCode and itemCard are only assigned there.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.cards.DeviceFolderCard;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;
import java.util.List;

public class FolderCardProvider implements ICardProvider {
    private transient RecyclerView.Adapter adapter;
    protected transient Context context;
    /**
     * Held weakly, so this provider does not keep the player from being garbage collected.
     */
    private transient WeakReference<IPlayer> player;
    private List<Device> dataSet;
    private transient Card itemCard;
    private String myTagCode;

    public FolderCardProvider() {
        super();
    }

    @Override
    public void init(IPlayer player, RecyclerView.Adapter adapter) {
        this.player = new WeakReference<>(player);
        this.context = player.getApplicationContext();
        this.adapter = adapter;

        myTagCode = new SettingsAdapter(context).getTagCode();
        dataSet = new DeviceDao(context).getDevices(0);

        // Move this device's folder to the front of the list
        for (Device d: dataSet) {
            // Example: [A, B, Mine, C] becomes [Mine, A, B, C]. If no tagCode matches, the order
            // stays as loaded. The break is needed because the list was changed inside a for-each
            // loop, and taking another step would throw ConcurrentModificationException.
            if (d.tagCode.equals(myTagCode)) {
                dataSet.remove(d);
                dataSet.add(0, d);
                break;
            }
        }

        itemCard = new DeviceFolderCard().getCard(context);
    }

    @Override
    public ICardView getCard(int position) {
        Device data = dataSet.get(position);
        // The same Card instance is returned for every position, so each call overwrites the data
        // and layout set for the previous position.
        itemCard.param("data", dataSet.get(position));

        // Only the local device's folder is marked single-row, and that flag picks the large
        // layout below. Every other device gets the small layout.
        itemCard.singleRow(data.tagCode.equals(myTagCode));

        if(itemCard.getSingleRow())
            itemCard.layout(R.layout.card_cloud_view_device_folder);
        else
            itemCard.layout(R.layout.card_cloud_view_device_folder_small);

        return itemCard;
    }

    @Override
    public int count() {
        return dataSet.size();
    }

    @Override
    public void change(int from, int to) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Always returns false and leaves dataSet untouched.
        return false;
    }

    @Override
    public boolean onItemDismiss(int position) {
        // Always returns false and removes nothing.
        return false;
    }
}
