/*
 * Dashboard screen extension that rebuilds the player's current play on demand. add keeps a weak
 * reference to the activity; onStart registers a local receiver for snackbar-broadcast and a hub
 * redraw listener, and onStop removes both. A broadcast, a redraw event or a resume that follows a
 * pause each ends in refreshView, which reads the class stored under REFRESH_KEY in the activity
 * config, creates it and hands its play to the activity. add must run before any of these
 * callbacks fire, because they dereference the weak reference field without checking that it was
 * set.
 */
package com.fenvilix.framework.hub.dashboard.extensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.lang.ref.WeakReference;

public class DashboardPlugin implements IExtension {

    private static final String ON_PAUSE_EVENT = "ON_PAUSE_EVENT";
    public static final String REFRESH_KEY = "REFRESH_KEY";
    /**
     * Weak so the plugin does not keep a finished activity alive; every reader calls get() and
     * skips its work once that returns null.
     */
    private WeakReference<PlayerActivity> playerActivityWeakReference;

    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {
        playerActivityWeakReference = new WeakReference<>(playerActivity);
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
    }

    /**
     * Shows the intent's text extra as a snackbar and then rebuilds the view, both only while the
     * activity is still reachable.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PlayerActivity playerActivity = playerActivityWeakReference.get();
            if (playerActivity != null) {
                SnackBarProvider.showSnackBar(playerActivity,
                intent.getStringExtra("text"));
                refreshView();
            }
        }
    };

    private IRedrawEvent refreshEvent = new IRedrawEvent() {
        @Override
        public void onEvent(Context context) {
            refreshView();
        }
    };

    @Override
    public IHooks getHooks() {
        return new IHooks() {
            @Override
            public void onStop(PlayerActivity playerActivity) {
                LocalBroadcastManager.getInstance(playerActivity).unregisterReceiver(messageReceiver);
                // Only this plugin's listener goes, so another dashboard's redraws go on.
                Hub.getInstance(playerActivity).events().unSubscribe(refreshEvent);
            }

            @Override
            public void onStart(PlayerActivity playerActivity) {
                LocalBroadcastManager.getInstance(playerActivity).registerReceiver(messageReceiver,
                        new IntentFilter("snackbar-broadcast"));
                Hub.getInstance(playerActivity).events().subscribe(refreshEvent);
            }

            @Override
            public void onPause(PlayerActivity playerActivity) {
                // Marks the pause in the activity scratch pad so the next onResume knows to
                // rebuild; a resume with no pause before it, such as the first one, leaves the
                // view alone.
                playerActivity.getScratchPad().put(ON_PAUSE_EVENT, true);
            }

            @Override
            public void onResume(PlayerActivity playerActivity) {
                if (playerActivity.getScratchPad().containsKey(ON_PAUSE_EVENT)) {
                    // Removing the flag first limits this to one rebuild per pause.
                    playerActivity.getScratchPad().removeKey(ON_PAUSE_EVENT);
                    // Posting to the main looper runs the rebuild after this resume callback
                    // returns, still on the UI thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView();
                        }
                    });
                }
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem item) {
                return false;
            }

            @Override
            public boolean onBackPressed(PlayerActivity playerActivity) {
                return true;
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {
                // Every feature in the collection adds its own overflow items to the same menu, in
                // the order getFeatures gives them.
                FeatureCollection pages = FeatureCollection.getInstance(playerActivity);
                for (IFeature feature : pages.getFeatures()) {
                    feature.setOverflowMenuItems(menu);
                }
            }

            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int result,
                                         Intent data) {
            }

            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle state) {
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity playerActivity,
                                                   int requestCode, String[] permissions, int[] grantResults) {
            }
        };
    }

    // Rebuilds the play whose class was registered under REFRESH_KEY and shows it again.
    private void refreshView() {
        PlayerActivity weakPlayerActivity = playerActivityWeakReference.get();
        if (weakPlayerActivity != null) {
            try {
                // The REFRESH_KEY param must be a Class implementing IPlay with an accessible
                // no-argument constructor; DashBoard stores its own class there. A missing key, a
                // wrong type or a failing constructor throws and lands in the catch below, which
                // logs the error and shows its message instead of changing the view.
                IPlay iplay = (IPlay) ((Class) weakPlayerActivity.getConfig().getParams().get(REFRESH_KEY)).newInstance();
                weakPlayerActivity.update(iplay.getPlay(weakPlayerActivity));
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getMessage(), e);
                SnackBarProvider.showSnackBar(weakPlayerActivity, e.getMessage());
            }
        }
    }
}
