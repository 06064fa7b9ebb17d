/*
 * Adds pull-to-refresh to a view inside the page currently shown in the activity's pager. add
 * wraps the view with the id from getDecorateViewId in a SupportSwipeRefreshLayout and registers
 * this object as its listener; subclasses implement onRefresh and call stop when the work is done.
 * Every lookup goes through getActiveView, so the plugin acts on whichever pager page is current
 * at the time of the call. The activity is held only through a weak reference set in add.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerPagerAdapter;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;

public abstract class AbstractRefreshPlugin implements SwipeRefreshLayout.OnRefreshListener, IExtension {
    private WeakReference<PlayerActivity> playerWeakReference;

    public abstract int getDecorateViewId();

    @Override
    public void add(PlayerActivity activity, Instance instance) {
        // The reference must be set before the lookups below, because getActiveView reads the
        // activity through it.
        playerWeakReference = new WeakReference<>(activity);

        // Reuse an existing refresh layout, or wrap the decorated view in a new one
        SupportSwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        // A refresh layout left in place by an earlier add, and disabled by remove, is re-enabled
        // instead of wrapping the view a second time.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(this);
        } else {
            View parent = getActiveView();
            if (parent != null) {
                View oldView = parent.findViewById(getDecorateViewId());
                if (oldView != null) {
                    ViewGroup decorateParent = (ViewGroup) oldView.getParent();
                    int decorateIndex = decorateParent.indexOfChild(oldView);

                    // The view is taken out at its recorded index, and the refresh layout is put
                    // back at that same index, so sibling order does not change.
                    decorateParent.removeViewAt(decorateIndex);
                    swipeRefreshLayout = new SupportSwipeRefreshLayout(activity.getApplicationContext());
                    swipeRefreshLayout.setId(R.id.refresh_layout);
                    swipeRefreshLayout.setOnRefreshListener(this);
                    swipeRefreshLayout.setDistanceToTriggerSync(150);
                    swipeRefreshLayout.addView(oldView);

                    decorateParent.addView(swipeRefreshLayout, decorateIndex, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Only a RecyclerView is registered for the scroll check. Other wrapped views
                    // rely on SwipeRefreshLayout's default interception.
                    if (oldView instanceof RecyclerView) {
                        swipeRefreshLayout.setInternalRecyclerView((RecyclerView) oldView);
                    }
                }
            }
        }
    }

    @Override
    public void remove(PlayerActivity activity) {
        // The layout stays in the view tree, so a later add finds it by id and reuses it.
        SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
            refreshLayout.setOnRefreshListener(null);
        }
    }

    @Override
    public void bind(PlayerActivity activity, Instance instance) {
        // setRefreshing(true) shows the spinner but does not call the listener, so onRefresh is
        // called directly. It is skipped when a refresh is already running, which avoids starting
        // the work twice.
        if (autoStart(activity.getApplicationContext())) {
            SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

    /**
     * Returns the root view of the fragment at the pager's current position. It returns null if
     * the activity is gone or the adapter has no fragment for that position.
     */
    private View getActiveView() {
        View parent = null;

        PlayerActivity player = getPlayerActivity();
        if (player != null) {
            ViewPager pager = (ViewPager)player.findViewById(R.id.pager);
            Fragment fragment = ((PlayerPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
            if (fragment != null) {
                parent = fragment.getView();
            }
        }

        return parent;
    }

    public SupportSwipeRefreshLayout getSwipeRefreshLayout() {
        View parent = getActiveView();
        if (parent == null) {
            return null;
        }

        return (SupportSwipeRefreshLayout)parent.findViewById(R.id.refresh_layout);
    }

    public void stop() {
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns false by default. Subclasses return true to have bind start a refresh.
     */
    public boolean autoStart(Context context) {
        return false;
    }

    public PlayerActivity getPlayerActivity() {
        if (playerWeakReference == null) {
            return null;
        }

        return playerWeakReference.get();
    }

    @Override
    public IHooks getHooks() {
        return null;
    }

    public class SupportSwipeRefreshLayout extends SwipeRefreshLayout {
        private RecyclerView internalRecyclerView = null;

        public SupportSwipeRefreshLayout(Context context) {
            super(context);
        }

        public SupportSwipeRefreshLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setInternalRecyclerView(RecyclerView recyclerView) {
            internalRecyclerView = recyclerView;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // canScrollVertically exists only from API 14, so on older versions the check is
            // skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // While the list can still scroll up, the touch is left to the list, so a downward
                // drag scrolls toward the top instead of triggering a refresh.
                if (internalRecyclerView != null && internalRecyclerView.canScrollVertically(-1)) {
                    return false;
                }
            }

            return super.onInterceptTouchEvent(event);
        }
    }
}
