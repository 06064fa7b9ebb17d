/*
 * Wraps the activity's existing content in a DrawerLayout with a NavigationView on the start edge,
 * and fills the navigation menu from the items a subclass adds to a DrawerItem.Builder. add builds
 * the drawer through getNavigationView, which calls populate and turns each item into a menu entry
 * or submenu. bind swaps the action bar's up arrow for a menu icon, and the home-item hook opens
 * the drawer by finding it through the R.id.drawer_layout id that add assigned. remove reverses
 * add by moving the original content back to the content root.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.IDrawerItem;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.lang.ref.WeakReference;

public abstract class AbstractDrawerPlugin implements IExtension {
    NavigationView navigationView;

    /**
     * The first child of the content root is detached before it goes into the DrawerLayout,
     * because a view can have only one parent. It goes in at index 0 and the NavigationView at
     * index 1, since DrawerLayout treats its first child as the main content and later children
     * with a gravity as drawers. The new layout takes over the old child's layout params so the
     * root arranges it the same way.
     */
    public void add(PlayerActivity player, Instance instance) {
        ViewGroup view = (ViewGroup) player.findViewById(android.R.id.content);
        ViewGroup holder = (ViewGroup) view.getChildAt(0);
        view.removeView(holder);

        DrawerLayout drawerLayout = new DrawerLayout(player);
        drawerLayout.setId(R.id.drawer_layout);
        drawerLayout.setLayoutParams(holder.getLayoutParams());
        drawerLayout.addView(holder, 0);
        drawerLayout.addView(getNavigationView(player, instance), 1);
        view.addView(drawerLayout, 0);
    }

    /**
     * Does nothing unless add's DrawerLayout is still the first child of the content root.
     * Otherwise its child at index 0, the content add wrapped, is re-added to the root at index 0.
     */
    public void remove(PlayerActivity player) {
        ViewGroup view = (ViewGroup) player.findViewById(android.R.id.content);
        ViewGroup child = (ViewGroup) view.getChildAt(0);
        if (!(child instanceof DrawerLayout)) {
            return;
        }

        view.removeView(child);
        View drawer = child.getChildAt(0);
        // Clears the drawer layout's children so the content view has no parent before it is added
        // back to the root.
        child.removeAllViews();
        view.addView(drawer, 0);
    }

    public void bind(PlayerActivity player, Instance instance) {
        ActionBar actionBar = player.getSupportActionBar();
        if (actionBar != null) {
            // A 24dp menu icon with 2dp padding, tinted with the configured icon colour, replaces
            // the default up arrow.
            actionBar.setHomeAsUpIndicator(new IconicsDrawable(player, GoogleMaterial.Icon.gmd_menu).colorRes(instance.getConfig().getIconColor()).sizeDp(24).paddingDp(2));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public IHooks getHooks() {
        return new IHooks() {
            @Override
            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {
            }

            @Override
            public void onSaveInstanceState(PlayerActivity activity, Bundle bundle) {
            }

            @Override
            public void onResume(PlayerActivity playerActivity) {

            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity player, MenuItem item) {
                switch (item.getItemId()) {
                    case android.R.id.home:
                        // The drawer is found by the id add gave it, so this hook relies on add
                        // having run for this activity.
                        DrawerLayout drawer = (DrawerLayout) player.findViewById(R.id.drawer_layout);
                        drawer.openDrawer(Gravity.START);
                        return true;
                }
                return false;
            }

            @Override
            public boolean onBackPressed(PlayerActivity activity) {
                return true;
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, String[] permissions, int[] grantResults) {
            }

            @Override
            public void onPause(PlayerActivity playerActivity) {

            }

            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onStart(PlayerActivity playerActivity) {

            }

            @Override
            public void onStop(PlayerActivity playerActivity) {

            }
        };
    }

    /**
     * Subclasses append the drawer entries to the builder. It is called with the application
     * context each time a navigation view is built.
     */
    protected abstract void populate(Context context, DrawerItem.Builder builder);

    /**
     * Each call creates a new NavigationView and stores it in the field, replacing any earlier
     * one.
     */
    private NavigationView getNavigationView(AppCompatActivity player, Instance instance) {
        navigationView = new NavigationView(player);
        navigationView.setId(R.id.drawer_control);
        navigationView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        navigationView.inflateHeaderView(R.layout.nav_header);
        navigationView.setBackgroundColor(ResourcesCompat.getColor(player.getResources(), android.R.color.white, player.getTheme()));

        // Show the account e-mail in the header
        TextView textView = (TextView)navigationView.getHeaderView(0).findViewById(R.id.username);
        if (textView != null) {
            // The "EMAIL" config parameter takes priority. When it is null or empty, the address
            // stored in settings is shown instead.
            String emailAddress = (String)instance.getConfig().getParams().get("EMAIL");
            if (TextUtils.isEmpty(emailAddress)) {
                emailAddress = new SettingsAdapter(player).getEmail();
            }

            textView.setText(emailAddress);
        }

        // Build the effective list
        DrawerItem.Builder builder = new DrawerItem.Builder();
        populate(player.getApplicationContext(), builder);

        // Set the menu list
        Menu m = navigationView.getMenu();
        // The menu is cleared so it contains only the entries built here.
        m.clear();

        // Each item that has children starts its own group, and g advances only after such a
        // group. For items [A leaf, B with children, C leaf], A, B and B's children all get group
        // 0, and C gets group 1.
        int g = 0;
        for (IDrawerItem item : builder.build()) {
            // A non-null child list, even an empty one, makes the item a submenu header with no
            // click action of its own.
            if (item.getChildren() != null) {
                SubMenu subMenu = addSubItem(player, m, item, g);
                for (IDrawerItem child : item.getChildren()) {
                    addItem(player, subMenu, child, g);
                }

                g++;
            } else {
                addItem(player, m, item, g);
            }
        }

        return navigationView;
    }

    /**
     * Every item is added with id 0 and order 0, so items are told apart only by the click
     * listener attached here. A vector icon from the item takes priority over a drawable resource
     * id, and a resource id of 0 or less means no icon.
     */
    private MenuItem addItem(AppCompatActivity player, Menu m, IDrawerItem item, int g) {
        SpannableStringBuilder title = new SpannableStringBuilder();
        title.append(item.getTitle());
        title.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(player.getResources(), R.color.nav_drawer_text, player.getTheme())), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        MenuItem mi = m.add(g, 0, 0, title);

        if (item.getDrawerIcon() != null) {
            mi.setIcon(new IconicsDrawable(player, item.getDrawerIcon()).colorRes(R.color.navigation_drawer_icon_color).sizeDp(24).paddingDp(2));
        } else if (item.getDrawerPng() > 0) {
            mi.setIcon(item.getDrawerPng());
        }

        // Items without a run action get no listener, so tapping them neither closes the drawer
        // nor does anything else.
        if (item.getRun() != null) {
            mi.setOnMenuItemClickListener(new DrawerItemClickListener(player, item));
        }

        return mi;
    }

    /**
     * Builds the same coloured title and icon as addItem, but for a submenu header, which gets no
     * click listener.
     */
    private SubMenu addSubItem(AppCompatActivity player, Menu m, IDrawerItem item, int g) {
        SpannableStringBuilder title = new SpannableStringBuilder();
        title.append(item.getTitle());
        title.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(player.getResources(), R.color.nav_drawer_text, player.getTheme())), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SubMenu sm = m.addSubMenu(g, 0, 0, title);

        if (item.getDrawerIcon() != null) {
            sm.setIcon(new IconicsDrawable(player, item.getDrawerIcon()).colorRes(R.color.navigation_drawer_icon_color).sizeDp(24).paddingDp(2));
        } else if (item.getDrawerPng() > 0) {
            sm.setIcon(item.getDrawerPng());
        }

        return sm;
    }

    class DrawerItemClickListener implements MenuItem.OnMenuItemClickListener {
        /**
         * A weak reference, so that the menu holding this listener does not keep the activity
         * alive.
         */
        WeakReference<AppCompatActivity> activityReference;
        IDrawerItem item;

        public DrawerItemClickListener(AppCompatActivity activity, IDrawerItem item) {
            this.item = item;
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            AppCompatActivity activity = activityReference.get();
            // If the activity has been collected, the click is reported as not handled.
            if (activity == null) {
                return false;
            }

            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            // The drawers are closed before the item's action runs, with the live activity passed
            // to that action.
            drawer.closeDrawers();
            item.getRun().execute(activity);
            return true;
        }
    }
}
