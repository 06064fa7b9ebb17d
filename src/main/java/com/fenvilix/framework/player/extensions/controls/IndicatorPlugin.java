/*
 * Adds a CircleIndicator at the bottom centre of the coordinator layout and keeps it in step with
 * the pager. bind sets the indicator's page count and current position, and hides it when there is
 * only one page. Every method returns quietly if the coordinator layout or indicator is missing.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.framework.player.widgets.CircleIndicator;

public class IndicatorPlugin implements IExtension {

    @Override
    public void add(PlayerActivity player, Instance instance) {
        ViewGroup layout = (ViewGroup) player.findViewById(R.id.coordinator_layout);
        if (layout == null) {
            return;
        }

        CircleIndicator indicator = new CircleIndicator(player, null);
        indicator.setId(R.id.indicator);
        // The view is added before its params are read, because the CoordinatorLayout creates its
        // layout params when the view is added. That is what makes the cast below possible.
        layout.addView(indicator);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)indicator.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = indicatorFromBottom(player);
    }

    /**
     * Returns 10dp converted to pixels for the current display. Subclasses can override it to move
     * the indicator.
     */
    public int indicatorFromBottom(Context context) {
        return DimensionUtils.toPx(context, 10);
    }

    @Override
    public void remove(PlayerActivity player) {
        // Leaves the indicator in place when the navigation object reports it is closing.
        if(player.nav().isClosing()) {
            return;
        }

        ViewGroup layout = (ViewGroup) player.findViewById(R.id.coordinator_layout);
        if (layout == null) {
            return;
        }

        CircleIndicator indicator = (CircleIndicator)layout.findViewById(R.id.indicator);
        if (indicator != null) {
            layout.removeView(indicator);
        }
    }

    public void bind(PlayerActivity player, Instance instance) {
        ViewGroup layout = (ViewGroup)player.findViewById(R.id.coordinator_layout);
        if (layout == null) {
            return;
        }

        CircleIndicator indicator = (CircleIndicator)layout.findViewById(R.id.indicator);
        if (indicator == null) {
            return;
        }

        ViewPager pager = (ViewPager)layout.findViewById(R.id.pager);
        int count = pager.getAdapter().getCount();
        indicator.setCount(count);
        indicator.setCurrent(instance.position);
        // INVISIBLE rather than GONE keeps the indicator's space. For example, a count of 1 hides
        // it and a count of 3 shows it.
        indicator.setVisibility((count > 1) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public IHooks getHooks() {
        return null;
    }
}
