package com.fenvilix.framework.hub.dashboard.extensions;

import android.content.Context;

import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.extensions.controls.AbstractDrawerPlugin;

/**
 * The main drawer: the drawer items of every enabled feature, in feature order.
 */
public class DrawerPlugin extends AbstractDrawerPlugin {

    @Override
    protected void populate(Context context, DrawerItem.Builder builder) {
        for (IFeature feature : FeatureCollection.getInstance(context).getFeatures()) {
            builder.add(feature.getDrawerItems());
        }
    }
}
