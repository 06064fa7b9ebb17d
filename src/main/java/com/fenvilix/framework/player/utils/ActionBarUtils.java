/*
 * Swaps the view with id appbar inside the activity's content for a freshly inflated layout and
 * makes its toolbar the support action bar. The inflated layout id is kept as the view's tag, so
 * asking again for the same layout does nothing, and restoreActionBar brings back the player app
 * bar.
 */
package com.fenvilix.framework.player.utils;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;

public class ActionBarUtils {

    public static void setActionBar(AppCompatActivity activity, int resourceId) {
        setActionBar(activity, resourceId, null);
    }

    public static void setActionBar(AppCompatActivity activity, int resourceId, CoordinatorLayout.Behavior behavior) {
        ViewGroup contentRoot = (ViewGroup) activity.findViewById(android.R.id.content);
        View appBar = contentRoot.findViewById(R.id.appbar);

        // A missing tag or a different id forces a swap. The tag must be an Integer, and the
        // content must hold an appbar view, or this line throws.
        if (appBar.getTag() == null || (Integer) appBar.getTag() != resourceId) {
            ViewGroup root = (ViewGroup) appBar.getParent();
            int index = root.indexOfChild(appBar);

            root.removeViewAt(index);
            // The layout is inflated without attaching it, then added back at the old index so the
            // order of the siblings stays the same.
            View view = LayoutInflater.from(root.getContext()).inflate(resourceId, root, false);
            view.setTag(resourceId);
            root.addView(view, index);

            Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);

            // The behavior is set only when both main_content and a behavior exist; main_content
            // must sit in a CoordinatorLayout for this cast to hold.
            View mainContent = contentRoot.findViewById(R.id.main_content);
            if (mainContent != null && behavior != null) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mainContent.getLayoutParams();
                params.setBehavior(behavior);
            }

            Toolbar activityToolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            if (activityToolbar != null) activity.setSupportActionBar(activityToolbar);
        }
    }

    public static void restoreActionBar(AppCompatActivity activity) {
        setActionBar(activity, R.layout.player_appbar);
    }
}
