/*
 * Pages through a fixed list of pre-built header views. A view is added to the pager's container
 * when its page is created and removed when the page is destroyed. Returning POSITION_NONE for
 * every page makes the pager recreate all pages after notifyDataSetChanged, so edits to the views
 * list take effect.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ResultsHeaderAdapter extends PagerAdapter {
    public ArrayList<View> views;

    public ResultsHeaderAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View)object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
