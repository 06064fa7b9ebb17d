/*
 * Supplies a ViewPager with one fragment per part of an Instance, building each from the part's
 * fragment class and params. A SparseArray of live fragments by position is kept in step by
 * instantiateItem and destroyItem. getItemPosition answers POSITION_NONE for any fragment not in
 * that map, which is how setInstance plus notifyDataSetChanged gets stale pages replaced.
 * finishUpdate fires the fragment's selected callback and a screen-view hit once per newly shown
 * position while instance.pageSelected is false, a flag that Navigator clears before each move.
 */
package com.fenvilix.framework.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.fenvilix.framework.analytics.Analytics;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PlayerPagerAdapter extends FragmentStatePagerAdapter  {

    private final Context context;
    /**
     * Fragments currently instantiated, keyed by page position; instantiateItem fills it and
     * destroyItem empties it.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    private Instance instance;
    private WeakReference<IPlayer> playerRef;
    /**
     * Position last handled by finishUpdate; starting at -1 makes the first update at any real
     * position count as new.
     */
    private int lastPosition;

    public PlayerPagerAdapter(final FragmentManager fragmentManager, final Instance instance, final PlayerActivity player) {
        super(fragmentManager);
        this.instance = instance;
        // Held weakly, so playerRef.get() can be null once the activity is collected, and that
        // null is what attachPlayer then receives.
        this.playerRef = new WeakReference<IPlayer>(player);
        this.context = player.getApplicationContext();
        this.lastPosition = -1;
    }

    @Override
    public Fragment getItem(final int position) {

        Part part = this.instance.getParts().get(position);

        Fragment fragment = this.createFragment(part.getFragmentClass());
        // createFragment returns null when the class can't be instantiated; then no arguments or
        // player are set and null goes to the pager.
        if (fragment != null) {
            fragment.setArguments(this.toBundle(part.getParams()));
            //Fragment has access to the player
            if (fragment instanceof IPlayFragment) {
                ((IPlayFragment) fragment).attachPlayer(this.playerRef.get());
            }
        }


        return fragment;
    }

    @Override
    public int getItemPosition(final Object object) {
        // A linear scan using equals; any fragment not found is reported as POSITION_NONE so the
        // pager discards it.
        for (int i = 0; i < this.fragments.size(); i++) {
            if (object.equals(this.fragments.valueAt(i))) {
                return super.getItemPosition(object);
            }
        }
        return PagerAdapter.POSITION_NONE;
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // super may return a fragment restored from saved state that never went through getItem,
        // so the player is attached again here.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);

        //Fragment has access to the player - reattach
        if (fragment instanceof IPlayFragment) {
            ((IPlayFragment) fragment).attachPlayer(this.playerRef.get());
        }

        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        this.fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getFragment(final int position) {
        return fragments.get(position);
    }

    /**
     * Only String, Boolean, Integer, Float and other Serializable values are copied; anything
     * else, null included, is skipped. The four typed checks come first because those classes are
     * Serializable too and would otherwise all become serializable entries.
     */
    private Bundle toBundle(final HashMap<String, Object> params) {
        Bundle bundle = new Bundle();
        for (String s : params.keySet()) {
            Object o = params.get(s);
            if (o instanceof String) {
                bundle.putString(s, (String) o);
            } else if (o instanceof Boolean) {
                bundle.putBoolean(s, (Boolean) o);
            } else if (o instanceof Integer) {
                bundle.putInt(s, (Integer) o);
            } else if (o instanceof Float) {
                bundle.putFloat(s, (Float) o);
            } else if (o instanceof Serializable) {
                bundle.putSerializable(s, (Serializable) o);
            }
        }
        return bundle;
    }

    @Override
    public int getCount() {
        return this.instance.getParts().size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {

        // A positive menu icon id is turned into the title "|" plus its number, e.g. 42 gives
        // "|42"; otherwise the part's title is used.
        return (this.instance.getParts().get(position).getMenuIcon() > 0) ? "|" + this.instance.getParts().get(position).getMenuIcon() : this.instance.getParts().get(position).getTitle();
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
        super.finishUpdate(container);

        //the current fragment has completed instantiating
        Fragment part = this.fragments.get(this.instance.position);

        // Acts only once the fragment for instance.position exists and that position differs from
        // the last one handled, so repeated updates on one page do nothing.
        if ((part != null) && (this.lastPosition != this.instance.position)) {

            this.lastPosition = this.instance.position;

            // pageSelected keeps selected() and the analytics hit to one per navigation even when
            // finishUpdate runs again.
            if (!this.instance.pageSelected) {

                this.instance.pageSelected = true;

                if (part instanceof IPlayFragment) {
                    ((IPlayFragment) part).selected();
                }

                // The part's screen name is sent only when the instance has no screen name of its
                // own.
                if (TextUtils.isEmpty(this.instance.getScreenName())) {
                    Analytics.getInstance(this.context).sendScreenView(this.instance.getPart().getScreenName());
                }
            }
        }

    }

    private Fragment createFragment(final Class<? extends Fragment> fragmentClass) {
        Fragment f = null;
        try {
            // newInstance needs an accessible no-arg constructor; any exception is printed and
            // null is returned.
            f = fragmentClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    void setInstance(final Instance instance) {
        this.instance = instance;
        // Dropping the entry at the new instance's position makes getItemPosition return
        // POSITION_NONE for the fragment there, so the pager recreates that page for the new
        // instance.
        if (fragments.get(instance.position) != null) {
            fragments.remove(instance.position);
        }
        this.notifyDataSetChanged();
    }

}
