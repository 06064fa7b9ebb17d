/*
 * Wraps the drawer plugin's lifecycle hooks so that a GL surface, when one is set, is paused and
 * resumed along with them. getHooks fetches the parent hooks once per call and returns a new
 * wrapper each time; most callbacks forward to the parent when it exists, while back presses are
 * always reported as handled and activity and permission results are not forwarded. remove clears
 * the surface reference after the parent teardown, so later pause and resume calls skip it.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

public class OgDrawerPlugin extends DrawerPlugin {
    // OG Drawer Stuff
    GLSurfaceView glSurface;

    /**
     * Only the parent setup runs; no surface is created here.
     */
    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {
        super.add(playerActivity, instance);
    }



    @Override
    public void remove(PlayerActivity playerActivity) {
        // The parent teardown runs before the surface reference is dropped.
        super.remove(playerActivity);
        // Release OG Drawer Stuff
        glSurface = null;
    }

    @Override
    public IHooks getHooks() {
        // Captured once per getHooks call; every wrapper method null-checks it because the parent
        // may return no hooks.
        final IHooks hook = super.getHooks();
        return new IHooks() {
            @Override
            public void onStop(PlayerActivity playerActivity) {
                if (hook != null) {
                    hook.onStop(playerActivity);
                }
            }

            @Override
            public void onStart(PlayerActivity playerActivity) {
                if (hook != null) {
                    hook.onStart(playerActivity);
                }
            }

            @Override
            public void onPause(PlayerActivity playerActivity) {
                // The parent pause runs before the GL surface pauses; resume keeps the same order,
                // parent first and then the surface.
                if (hook != null) {
                    hook.onPause(playerActivity);
                }
                if (glSurface != null) {
                    glSurface.onPause();
                }
            }

            @Override
            public void onResume(PlayerActivity playerActivity) {
                if (hook != null) {
                    hook.onResume(playerActivity);
                }
                if (glSurface != null) {
                    glSurface.onResume();
                }
            }

            @Override
            public boolean onBackPressed(PlayerActivity playerActivity) {
                // Always reports the back press as handled without calling the parent hook, so the
                // parent's back handling never runs through this wrapper.
                return true;
            }

            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle outState) {
                if (hook != null) {
                    hook.onSaveInstanceState(playerActivity, outState);
                }
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {
                if (hook != null) {
                    hook.onCreateOptionsMenu(playerActivity, menu);
                }
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem item) {
                if (hook != null) {
                    return hook.onOptionsItemSelected(playerActivity, item);
                }
                // With no parent hooks the menu item is reported as not handled.
                return false;
            }

            // Activity results are not passed on to the parent hooks, and neither are permission
            // results below.
            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity playerActivity, int requestCode, String[] permissions, int[] grantResults) {

            }
        };
    }
}
