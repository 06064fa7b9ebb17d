/*
 * Extends the dashboard plugin with a custom app bar: add runs the parent setup, installs the
 * feature app bar layout, loads the logo into the app bar image and attaches an offset listener
 * that recolours the toolbar navigation and menu icons as the app bar collapses. remove runs the
 * parent teardown and then detaches that listener, which is kept in a field between the two calls.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.framework.hub.dashboard.extensions.DashboardPlugin;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.utils.ActionBarUtils;
import com.squareup.picasso.Picasso;

public class MyDashBoardPlugin extends DashboardPlugin {

    /**
     * Set in add and cleared in remove; remove needs this exact instance to detach it.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener;

    @Override
    public void add(PlayerActivity activity, Instance instance) {
        // The parent setup runs before the app bar is replaced.
        super.add(activity, instance);
        ActionBarUtils.setActionBar(activity, R.layout.feature_appbar, new AppBarLayout.ScrollingViewBehavior());
        ImageView imageView = (ImageView) activity.findViewById(R.id.appbar_image);
        // The image view is optional in the layout; without it no logo is loaded.
        if (imageView != null) {
            // fit and centerInside scale the logo to the view's measured size with the whole image
            // visible; noFade and noPlaceholder show it with no transition or interim drawable.
            Picasso.with(activity)
                    .load(com.fenvilix.healthchecker.R.drawable.ic_logo)
                    .noFade()
                    .noPlaceholder()
                    .fit()
                    .centerInside()
                    .into(imageView);
        }
        AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(com.fenvilix.healthchecker.R.id.appbar);
        if (appBarLayout != null) {
            offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                    // Expanded height still visible, e.g. a total range of 400 and an offset of
                    // -300 leave 100 px.
                    int realTrigger = appBarLayout.getTotalScrollRange() + offset;
                    int toolBarHeight = (int) appBarLayout.getContext().getResources().getDimension(android.support.design.R.dimen.abc_action_bar_default_height_material);
                    int triggerHeight = toolBarHeight * 2;
                    int color = ResourcesCompat.getColor(appBarLayout.getContext().getResources(), com.fenvilix.healthchecker.R.color.action_bar_icon_color, appBarLayout.getContext().getTheme());
                    // Above twice the toolbar height the icons are black, at or below it they take
                    // the theme's action bar icon colour, e.g. 100 px against a 336 px threshold
                    // keeps the theme colour.
                    if (realTrigger > triggerHeight) {
                        color = Color.BLACK;
                    }
                    Toolbar toolbar = (Toolbar) appBarLayout.findViewById(R.id.toolbar);
                    if (toolbar.getNavigationIcon() != null) {
                        toolbar.getNavigationIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        toolbar.getNavigationIcon().invalidateSelf();
                    }

                    for (int i = 0; i < toolbar.getMenu().size(); i++) {
                        MenuItem menuItem = toolbar.getMenu().getItem(i);
                        Drawable icon = menuItem.getIcon();
                        // Items without an icon are skipped, so only existing drawables are
                        // tinted.
                        if (icon == null) {
                            continue;
                        }
                        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        icon.invalidateSelf();
                    }
                }
            };
            appBarLayout.addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    public void remove(PlayerActivity activity) {
        // Parent teardown runs first, then the listener is detached; if the app bar is not found,
        // the field stays set.
        super.remove(activity);
        AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(com.fenvilix.healthchecker.R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
            offsetListener = null;
        }
    }
}
