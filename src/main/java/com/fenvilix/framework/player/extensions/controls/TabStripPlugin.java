/*
 * Adds a scrollable TabLayout as the first child of the main content view and links it to the
 * pager, so the pager's pages become tabs. remove finds the tabs by their id and takes them out.
 * bind only sets the action bar title from the config. Page titles that contain a pipe are split
 * into a tab label and an icon resource.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.utils.DimensionUtils;

public class TabStripPlugin implements IExtension {

    @Override
    public void add(PlayerActivity player, Instance instance) {
        ViewGroup content = (ViewGroup)player.findViewById(android.R.id.content);
        ViewGroup view = (ViewGroup) content.findViewById(R.id.main_content);
        if (view == null) {
            return;
        }

        // Index 0 puts the tab strip above the other children of main_content.
        view.addView(getTabs(player), 0);
    }

    @Override
    public void remove(PlayerActivity player) {
        ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
        ViewGroup view = (ViewGroup) content.findViewById(R.id.main_content);
        if (view == null) {
            return;
        }

        View child = view.findViewById(R.id.tab_control);
        if (child != null) {
            view.removeView(child);
        }
    }

    public void bind(PlayerActivity player, Instance instance) {
        if (player != null) {
            player.setActionBarTitle(instance.getConfig().getTitle());
        }
    }

    /**
     * The selected and unselected text colours are the same, so only the 3dp indicator shows which
     * tab is selected. Scrollable mode lets any number of tabs fit the width.
     */
    private TabLayout getTabs(PlayerActivity player) {
        IconTabLayout slidingTabs = new IconTabLayout(player);
        slidingTabs.setId(R.id.tab_control);
        slidingTabs.setBackgroundColor(ResourcesCompat.getColor(player.getResources(), R.color.sliding_tab_background_color, player.getTheme()));
        slidingTabs.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        slidingTabs.setSelectedTabIndicatorColor(ResourcesCompat.getColor(player.getResources(), R.color.sliding_tab_color, player.getTheme()));
        slidingTabs.setTabGravity(TabLayout.GRAVITY_FILL);
        slidingTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        slidingTabs.setSelectedTabIndicatorHeight(DimensionUtils.toPx(player, 3));
        int textColor = ResourcesCompat.getColor(player.getResources(), R.color.tab_or_list_item_color, player.getTheme());
        slidingTabs.setTabTextColors(textColor, textColor);

        ViewGroup view = (ViewGroup) player.findViewById(android.R.id.content);
        // setupWithViewPager builds one tab per pager page from the adapter's page titles. Each of
        // those tabs passes through IconTabLayout.addTab, so titles are split before they are
        // shown.
        slidingTabs.setupWithViewPager((ViewPager)view.findViewById(R.id.pager));

        return slidingTabs;
    }

    @Override
    public IHooks getHooks() {
        return null;
    }

    class IconTabLayout extends TabLayout {

        public IconTabLayout(Context context) {
            super(context);
        }

        // Titles of the form "text|iconResId" get their text and icon split apart
        @Override
        public void addTab(Tab tab, boolean setDelete) {
            String title = (String) tab.getText();
            if (title != null && title.contains("|")) {
                // The pipe is escaped because split takes a regular expression. For example,
                // "News|42" gives the label "News" and icon resource 42.
                String[] vals = title.split("\\|");
                tab.setText(vals[0]);
                tab.setIcon(Integer.valueOf(vals[1]));
            }

            super.addTab(tab, setDelete);
        }
    }
}
