/*
 * Sets up the device detail screen in a player activity: add installs a custom app bar layout,
 * creates the map view, reads an optional DEVICE param and attaches a scroll listener that tints
 * the toolbar icons by how far the app bar is expanded. The listener is kept in a field so remove
 * can detach that same object later, so add must run before remove; a second add without remove
 * replaces the field and leaves the earlier listener attached. bind does nothing and getHooks
 * returns null.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.utils.ActionBarUtils;

public class DeviceDetailPlugin implements IExtension {

    /**
     * Holds the listener created in add so remove can pass the identical object to
     * removeOnOffsetChangedListener; it is null before add and after remove.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;


    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {

        // Runs before the lookups below, so they search the view hierarchy after the app bar
        // layout is set.
        ActionBarUtils.setActionBar(playerActivity, R.layout.device_detail_appbar, new AppBarLayout.ScrollingViewBehavior());
        // If the coordinator layout is absent, nothing else is set up, including the offset
        // listener.
        ViewGroup appRootView = (ViewGroup) playerActivity.findViewById(com.fenvilix.healthchecker.R.id.coordinator_layout);
        if (appRootView != null) {
            MapView mapView = (MapView) appRootView.findViewById(R.id.map_view);
            final android.os.Bundle mapViewSavedInstanceState = null;
            // A null saved state means the map view is created without restoring any earlier
            // state.
            mapView.onCreate(mapViewSavedInstanceState);
            // The DEVICE param is optional; when present it is cast to Device, so a value of any
            // other type throws ClassCastException, and the result of getData is not used.
            if (instance.getPart().getParams().containsKey("DEVICE")) {
                Device device = (Device) instance.getPart().getParams().get("DEVICE");
                device.getData();
            }


            AppBarLayout appBarLayout = (AppBarLayout) playerActivity.findViewById(com.fenvilix.healthchecker.R.id.appbar);
            if (appBarLayout != null) {
                offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                        // Total scroll range plus the offset (zero when fully expanded, down to
                        // minus the range when collapsed) is the expanded height still visible,
                        // e.g. range 500 and offset -100 give 400.
                        int realTrigger = appBarLayout.getTotalScrollRange() + offset;
                        int toolBarHeight = (int) appBarLayout.getContext().getResources().getDimension(android.support.design.R.dimen.abc_action_bar_default_height_material);
                        // If the action bar height resolves to 168 px the threshold is 336 px, so
                        // 400 px visible turns the icons black while 300 px keeps the theme
                        // colour.
                        int triggerHeight = toolBarHeight * 2;
                        int color = ResourcesCompat.getColor(appBarLayout.getContext().getResources(), com.fenvilix.healthchecker.R.color.action_bar_icon_color, appBarLayout.getContext().getTheme());
                        if (realTrigger > triggerHeight) {
                            color = Color.BLACK;
                        }
                        // The toolbar is looked up again on every offset change rather than
                        // cached.
                        Toolbar toolbar = (Toolbar) appBarLayout.findViewById(R.id.toolbar);
                        if (toolbar.getNavigationIcon() != null) {
                            // SRC_IN keeps the icon's alpha shape but replaces its colour;
                            // invalidateSelf asks the drawable to redraw with the new filter.
                            toolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                            toolbar.getNavigationIcon().invalidateSelf();
                        }

                        // Every menu item icon gets the same tint as the navigation icon; items
                        // without an icon are skipped.
                        for (int i = 0; i < toolbar.getMenu().size(); i++) {
                            MenuItem menuItem = toolbar.getMenu().getItem(i);
                            Drawable icon = menuItem.getIcon();
                            if (icon != null) {
                                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                                icon.invalidateSelf();
                            }
                        }
                    }
                };
                appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
            }
        }
    }

    @Override
    public void bind(PlayerActivity activity, Instance instance) {

    }

    @Override
    public IHooks getHooks() {
        // This extension supplies no lifecycle hooks.
        return null;
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
        // If the app bar is no longer found, the listener is not detached and the field stays set.
        AppBarLayout appBarLayout = (AppBarLayout) playerActivity.findViewById(com.fenvilix.healthchecker.R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
            offsetChangedListener = null;
        }
    }



}
